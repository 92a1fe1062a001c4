/*
 * Formats pain-axis values as integers, showing 11, the right axis maximum, as "10".
 */
package com.belbevan.ui.stats.common.formatters;

public class PainYAxisFormatter extends IntegerYAxisFormatter {

    @Override
    public String getFormattedValue(float value) {
        return super.getFormattedValue(value == 11.0f ? 10.0f : value);
    }
}
