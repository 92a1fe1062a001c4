/*
 * An event carrying the touched chart's hash code, which lets receivers ignore their own order.
 */
package com.belbevan.ui.stats.common.charts;

import com.github.mikephil.charting.charts.Chart;

public class HideTooltipsOrder {
    public final int hash;

    public HideTooltipsOrder(Chart touchOrigin) {
        hash = touchOrigin.hashCode();
    }
}
