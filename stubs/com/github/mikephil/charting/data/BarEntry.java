// Stand-in for MPAndroidChart (not served here): one bar value at one x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
