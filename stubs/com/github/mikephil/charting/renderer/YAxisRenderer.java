// Stand-in for MPAndroidChart (not served here): computes the y axis label values and draws labels, grid lines and axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends Renderer {

    protected YAxis mYAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint;
    protected Paint mGridPaint;
    protected Paint mAxisLinePaint;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler);
        mYAxis = yAxis;
        mTrans = trans;

        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Fills the axis' label values for the range: only the two ends when showOnlyMinMax, exactly
     * labelCount evenly spread values when the count is forced, else round steps inside the range.
     */
    public void computeAxis(float yMin, float yMax) {
        float range = Math.abs(yMax - yMin);
        int labelCount = mYAxis.getLabelCount();

        if (range <= 0f || Float.isInfinite(range) || Float.isNaN(range)) {
            mYAxis.mEntries = new float[] { yMin };
        } else if (mYAxis.isShowOnlyMinMaxEnabled()) {
            mYAxis.mEntries = new float[] { yMin, yMax };
        } else if (mYAxis.isForceLabelsEnabled()) {
            float step = range / (labelCount - 1);
            mYAxis.mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                mYAxis.mEntries[i] = yMin + step * i;
            }
        } else {
            double interval = roundStep(range / labelCount);
            double first = Math.ceil(yMin / interval) * interval;
            double last = Math.floor(yMax / interval) * interval;
            int count = Math.max(0, (int) Math.round((last - first) / interval) + 1);
            mYAxis.mEntries = new float[count];
            for (int i = 0; i < count; i++) {
                mYAxis.mEntries[i] = (float) (first + interval * i);
            }
        }
        mYAxis.mEntryCount = mYAxis.mEntries.length;
    }

    /**
     * 1, 2, 5 or 10 times a power of ten, at least the raw step.
     */
    private static double roundStep(double raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double nice = normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10;
        return nice * magnitude;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }

        float[] positions = new float[mYAxis.mEntryCount * 2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            positions[i * 2 + 1] = mYAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);

        // The axis typeface is not applied in this stub; MPAndroidChart also sets the label
        // paint's typeface from the axis here.
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());

        float xOffset = mYAxis.getXOffset();
        float yOffset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2f + mYAxis.getYOffset();

        boolean left = mYAxis.getAxisDependency() == AxisDependency.LEFT;
        boolean outside = mYAxis.getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART;
        float xPos;
        if (left == outside) {
            // left axis outside, right axis inside: text ends at the position
            mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
            xPos = left ? mViewPortHandler.contentLeft() - xOffset : mViewPortHandler.contentRight() - xOffset;
        } else {
            mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
            xPos = left ? mViewPortHandler.contentLeft() + xOffset : mViewPortHandler.contentRight() + xOffset;
        }

        drawYLabels(c, xPos, positions, yOffset);
    }

    /**
     * Draws each label at fixedPosition, its baseline offset pixels below the value's height.
     */
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        // Every entry gets a label in this stub; MPAndroidChart skips the topmost entry when
        // drawing of the top label entry is turned off on the axis.
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
        }
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isDrawGridLinesEnabled() || !mYAxis.isEnabled()) {
            return;
        }

        // Only the color is applied here; MPAndroidChart also sets the grid line width and dash
        // effect from the axis.
        mGridPaint.setColor(mYAxis.getGridColor());
        float[] position = new float[] { 0f, 0f };
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            position[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(position);
            c.drawLine(mViewPortHandler.contentLeft(), position[1], mViewPortHandler.contentRight(), position[1], mGridPaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isDrawAxisLineEnabled() || !mYAxis.isEnabled()) {
            return;
        }

        // Only the color is applied here; MPAndroidChart also sets the axis line width.
        mAxisLinePaint.setColor(mYAxis.getAxisLineColor());
        float x = mYAxis.getAxisDependency() == AxisDependency.LEFT ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }
}
