// Stand-in for MPAndroidChart (not served here): turns an axis or entry value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
