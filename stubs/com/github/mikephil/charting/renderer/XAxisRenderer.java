// Stand-in for MPAndroidChart (not served here): measures and draws the x axis labels, grid lines and axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends Renderer {

    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;

    /**
     * The first and last x index that labels and grid lines are drawn for.
     */
    protected int mMinX = 0;
    protected int mMaxX = 0;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler);
        mXAxis = xAxis;
        mTrans = trans;

        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Hands the labels to the axis and measures them: the width of an average label plus one
     * character of gap, and the height of a capital.
     */
    public void computeAxis(float xValAverageLength, List<String> xValues) {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());

        StringBuilder sample = new StringBuilder();
        int chars = Math.max(1, Math.round(xValAverageLength)) + 1;
        for (int i = 0; i < chars; i++) {
            sample.append('h');
        }

        mXAxis.mLabelWidth = Math.max(1, Utils.calcTextWidth(mAxisLabelPaint, sample.toString()));
        mXAxis.mLabelHeight = Math.max(1, Utils.calcTextHeight(mAxisLabelPaint, "Q"));
        mXAxis.setValues(xValues);

        mMinX = 0;
        mMaxX = Math.max(0, xValues.size() - 1);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }

        // The axis typeface is not applied in this stub; MPAndroidChart also sets the label
        // paint's typeface from the axis here.
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());

        float yOffset = mXAxis.getYOffset();
        XAxisPosition position = mXAxis.getPosition();

        if (position == XAxisPosition.TOP || position == XAxisPosition.BOTH_SIDED) {
            drawLabels(c, mViewPortHandler.contentTop() - yOffset);
        }
        if (position == XAxisPosition.BOTTOM || position == XAxisPosition.BOTH_SIDED) {
            drawLabels(c, mViewPortHandler.contentBottom() + yOffset + mXAxis.mLabelHeight);
        }
        if (position == XAxisPosition.TOP_INSIDE) {
            drawLabels(c, mViewPortHandler.contentTop() + yOffset + mXAxis.mLabelHeight);
        }
        if (position == XAxisPosition.BOTTOM_INSIDE) {
            drawLabels(c, mViewPortHandler.contentBottom() - yOffset);
        }
    }

    /**
     * Draws every mAxisLabelModulus-th label with its baseline at pos.
     */
    protected void drawLabels(Canvas c, float pos) {
        List<String> values = mXAxis.getValues();
        float[] position = new float[] { 0f, 0f };

        for (int i = mMinX; i <= mMaxX && i < values.size(); i += Math.max(1, mXAxis.mAxisLabelModulus)) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);

            if (mViewPortHandler.isInBoundsX(position[0])) {
                String label = values.get(i);
                if (label == null) {
                    continue;
                }

                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                    if (i == values.size() - 1 && values.size() > 1 && position[0] + width / 2 > mViewPortHandler.getChartWidth()) {
                        position[0] -= width / 2;
                    } else if (i == 0 && position[0] - width / 2 < 0) {
                        position[0] += width / 2;
                    }
                }

                c.drawText(label, position[0], pos, mAxisLabelPaint);
            }
        }
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }

        // Only the grid color is taken from the axis in this stub; MPAndroidChart also applies the
        // axis' grid line width and dash path effect here.
        mGridPaint.setColor(mXAxis.getGridColor());
        float[] position = new float[] { 0f, 0f };

        for (int i = mMinX; i <= mMaxX; i += Math.max(1, mXAxis.mAxisLabelModulus)) {
            position[0] = i;
            mTrans.pointValuesToPixel(position);

            if (mViewPortHandler.isInBoundsX(position[0])) {
                c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }

        // Only the color is taken from the axis in this stub; MPAndroidChart also sets the stroke
        // width from the axis line width.
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        XAxisPosition position = mXAxis.getPosition();

        if (position == XAxisPosition.TOP || position == XAxisPosition.TOP_INSIDE || position == XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (position == XAxisPosition.BOTTOM || position == XAxisPosition.BOTTOM_INSIDE || position == XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
