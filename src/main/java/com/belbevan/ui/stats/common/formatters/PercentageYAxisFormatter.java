/*
 * Formats values as rounded whole numbers followed by a literal percent sign.
 */
package com.belbevan.ui.stats.common.formatters;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class PercentageYAxisFormatter implements ValueFormatter {

    /**
     * Quoted, the % is a plain suffix rather than the multiply-by-100 symbol, so 42.6 gives "43%".
     */
    public static final DecimalFormat FORMATTER          = new DecimalFormat("#'%'");

    @Override
    public String getFormattedValue(float value) {
        return FORMATTER.format(value);
    }
}
