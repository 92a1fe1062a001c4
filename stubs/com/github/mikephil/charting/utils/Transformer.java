// Stand-in for MPAndroidChart (not served here): maps chart values to pixels of the content area and back.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;

    private float mXChartMin = 0f;
    private float mDeltaX = 1f;
    private float mYChartMin = 0f;
    private float mDeltaY = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * x from xChartMin to xChartMin + deltaX spans the content width; y from yChartMin to
     * yChartMin + deltaY spans the content height, bottom to top.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXChartMin = xChartMin;
        mDeltaX = deltaX == 0f ? 1f : deltaX;
        mYChartMin = yChartMin;
        mDeltaY = deltaY == 0f ? 1f : deltaY;
    }

    /**
     * Transforms the (x, y) value pairs in place into pixel pairs.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = valueToPixelX(pts[i]);
            pts[i + 1] = valueToPixelY(pts[i + 1]);
        }
    }

    /**
     * Transforms the (x, y) pixel pairs in place into value pairs.
     */
    public void pixelsToValue(float[] pixels) {
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            pixels[i] = mXChartMin + (pixels[i] - mViewPortHandler.contentLeft()) / mViewPortHandler.contentWidth() * mDeltaX;
            pixels[i + 1] = mYChartMin + (mViewPortHandler.contentBottom() - pixels[i + 1]) / mViewPortHandler.contentHeight() * mDeltaY;
        }
    }

    private float valueToPixelX(float x) {
        return mViewPortHandler.contentLeft() + (x - mXChartMin) / mDeltaX * mViewPortHandler.contentWidth();
    }

    private float valueToPixelY(float y) {
        return mViewPortHandler.contentBottom() - (y - mYChartMin) / mDeltaY * mViewPortHandler.contentHeight();
    }
}
