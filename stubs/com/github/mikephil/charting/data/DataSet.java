// Stand-in for MPAndroidChart (not served here): a labelled list of entries with its colours, axis and switches.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis.AxisDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a labelled list of entries with its colours, axis side and draw switches, and caches the
 * smallest and largest value. These are computed once in the constructor, so later changes to the
 * list or to entry values leave getYMin and getYMax stale.
 */
public abstract class DataSet<T extends Entry> {

    protected List<T> mYVals;
    protected String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected float mYMin = 0f;
    protected float mYMax = 0f;

    private AxisDependency mAxisDependency = AxisDependency.LEFT;
    private boolean mHighlightEnabled = true;
    private boolean mDrawValues = true;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    protected void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        boolean any = false;
        for (T e : mYVals) {
            if (e != null) {
                any = true;
                mYMin = Math.min(mYMin, e.getVal());
                mYMax = Math.max(mYMax, e.getVal());
            }
        }
        if (!any) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    /**
     * The entry at the given x index, or else the one whose x index is closest; null when there
     * are no entries.
     */
    public T getEntryForXIndex(int xIndex) {
        T closest = null;
        for (T e : mYVals) {
            if (e == null) {
                continue;
            }
            if (e.getXIndex() == xIndex) {
                return e;
            }
            if (closest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(closest.getXIndex() - xIndex)) {
                closest = e;
            }
        }
        return closest;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public int getColor() {
        return mColors.get(0);
    }

    /**
     * Colours repeat when there are fewer colours than entries.
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setAxisDependency(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
