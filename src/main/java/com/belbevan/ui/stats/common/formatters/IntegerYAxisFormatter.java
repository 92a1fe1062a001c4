/*
 * Formats chart values as whole numbers, with no decimal places and no grouping.
 */
package com.belbevan.ui.stats.common.formatters;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class IntegerYAxisFormatter implements ValueFormatter {

    /**
     * The default half-even rounding turns 2.5 into "2" and 3.5 into "4".
     */
    private static final DecimalFormat FORMATTER          = new DecimalFormat("#");

    @Override
    public String getFormattedValue(float value) {
        return FORMATTER.format(value);
    }
}
