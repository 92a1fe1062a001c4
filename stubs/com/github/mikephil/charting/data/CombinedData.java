// Stand-in for MPAndroidChart (not served here): line and bar data over the same x labels; data set indices follow the order the data were set.
package com.github.mikephil.charting.data;

import java.util.List;

public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;

    public CombinedData(String[] xVals) {
        super(xVals);
    }

    public void setData(LineData data) {
        replace(mLineData, data);
        mLineData = data;
    }

    public void setData(BarData data) {
        replace(mBarData, data);
        mBarData = data;
    }

    private void replace(ChartData<? extends DataSet<? extends Entry>> old, ChartData<? extends DataSet<? extends Entry>> data) {
        if (old != null) {
            mDataSets.removeAll(old.getDataSets());
        }
        if (data != null) {
            List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
            mDataSets.addAll(sets);
        }
        calcMinMax();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }
}
