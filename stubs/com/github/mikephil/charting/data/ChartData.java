// Stand-in for MPAndroidChart (not served here): the x labels and data sets a chart shows, with their value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the x labels and data sets of a chart and caches their overall value range, each axis'
 * range, the entry count and the mean label length. Only the constructors and addDataSet recompute
 * these, so changes made later to the returned lists or to entry values leave them stale.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;

    protected float mYMin = 0f;
    protected float mYMax = 0f;
    protected float mLeftAxisMin = 0f;
    protected float mLeftAxisMax = 0f;
    protected float mRightAxisMin = 0f;
    protected float mRightAxisMax = 0f;
    protected int mYValCount = 0;
    private float mXValAverageLength = 0f;

    public ChartData() {
        this(new ArrayList<String>(), new ArrayList<T>());
    }

    public ChartData(String[] xVals) {
        this(toList(xVals), new ArrayList<T>());
    }

    public ChartData(List<String> xVals) {
        this(xVals, new ArrayList<T>());
    }

    public ChartData(String[] xVals, List<T> sets) {
        this(toList(xVals), sets);
    }

    /**
     * This stub accepts data sets with more entries than there are x labels, whereas
     * MPAndroidChart checks this and throws an IllegalArgumentException.
     */
    public ChartData(List<String> xVals, List<T> sets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = sets == null ? new ArrayList<T>() : sets;
        calcXValAverageLength();
        calcMinMax();
    }

    private static List<String> toList(String[] array) {
        return array == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(array));
    }

    protected static <S> List<S> toList(S dataSet) {
        List<S> list = new ArrayList<>();
        list.add(dataSet);
        return list;
    }

    private void calcXValAverageLength() {
        if (mXVals.isEmpty()) {
            mXValAverageLength = 1f;
            return;
        }
        float sum = 0f;
        for (String xVal : mXVals) {
            sum += xVal == null ? 0 : xVal.length();
        }
        mXValAverageLength = sum / mXVals.size();
    }

    /**
     * Recomputes the overall and per-axis ranges and the entry count. An axis without data sets
     * takes the other axis' range.
     */
    protected void calcMinMax() {
        mYValCount = 0;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        float leftMin = Float.MAX_VALUE, leftMax = -Float.MAX_VALUE;
        float rightMin = Float.MAX_VALUE, rightMax = -Float.MAX_VALUE;
        boolean any = false, left = false, right = false;

        for (T set : mDataSets) {
            mYValCount += set.getEntryCount();
            if (set.getEntryCount() == 0) {
                continue;
            }
            any = true;
            min = Math.min(min, set.getYMin());
            max = Math.max(max, set.getYMax());
            if (set.getAxisDependency() == AxisDependency.LEFT) {
                left = true;
                leftMin = Math.min(leftMin, set.getYMin());
                leftMax = Math.max(leftMax, set.getYMax());
            } else {
                right = true;
                rightMin = Math.min(rightMin, set.getYMin());
                rightMax = Math.max(rightMax, set.getYMax());
            }
        }

        mYMin = any ? min : 0f;
        mYMax = any ? max : 0f;
        mLeftAxisMin = left ? leftMin : right ? rightMin : 0f;
        mLeftAxisMax = left ? leftMax : right ? rightMax : 0f;
        mRightAxisMin = right ? rightMin : mLeftAxisMin;
        mRightAxisMax = right ? rightMax : mLeftAxisMax;
    }

    public void addDataSet(T d) {
        if (d == null) {
            return;
        }
        mDataSets.add(d);
        calcMinMax();
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public float getXValAverageLength() {
        return mXValAverageLength;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public float getYMin(AxisDependency axis) {
        return axis == AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax(AxisDependency axis) {
        return axis == AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    /**
     * The entry of the highlighted data set for the highlight's x index (the closest one when
     * that index has none); null for an unknown data set.
     */
    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(highlight.getXIndex());
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets) {
            set.setHighlightEnabled(enabled);
        }
    }
}
