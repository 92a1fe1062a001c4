// Stand-in for MPAndroidChart (not served here): a data set drawn as a line with circles.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.List;

/**
 * Line and circle styling for a data set of entries.
 */
public class LineDataSet extends DataSet<Entry> {

    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleColorHole = Color.WHITE;
    private float mLineWidth = 1f;
    private float mCircleSize = 8f;
    private boolean mDrawCubic = false;
    private boolean mDrawCircles = true;
    private boolean mDrawHighlightIndicators = true;
    private DashPathEffect mDashPathEffect = null;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public int getCircleHoleColor() {
        return mCircleColorHole;
    }

    /**
     * The width in pixels.
     */
    public void setLineWidth(float width) {
        // The width is stored as given, with no limits, whereas MPAndroidChart clamps it to 0.2–10
        // and converts it from dp to pixels.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * The circle radius in pixels.
     */
    public void setCircleSize(float size) {
        // The size is stored as given, whereas MPAndroidChart converts it from dp to pixels.
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return mDrawHighlightIndicators;
    }

    /**
     * Draws the line in dashes of lineLength pixels with gaps of spaceLength pixels.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }
}
