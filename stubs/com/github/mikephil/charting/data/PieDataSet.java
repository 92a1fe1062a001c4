// Stand-in for MPAndroidChart (not served here): a data set drawn as pie slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : mYVals) {
            if (e != null) {
                sum += Math.abs(e.getVal());
            }
        }
        return sum;
    }
}
