// Stand-in for MPAndroidChart (not served here): a chart with an x axis and two y axes; keeps their settings and maps values to the content area.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Keeps an x axis and left and right y axes, derives their ranges from the data when
 * notifyDataSetChanged runs, sizes the content area around outside labels and maps values to
 * pixels through one transformer per y axis. onDraw paints background, grid, data, highlights,
 * axis lines, values, labels, border, description and markers in that order, and the gesture
 * settings are only stored.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    /**
     * Room kept free around the content area, in dp.
     */
    private static final float MIN_OFFSET_DP = 15f;

    // Set in init(), which runs before field initializers: no initializers here.
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;

    protected float mXChartMin;
    protected float mXChartMax;
    protected float mDeltaX;

    private boolean mPinchZoomEnabled = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        mAxisLeft = new YAxis(AxisDependency.LEFT);
        mAxisRight = new YAxis(AxisDependency.RIGHT);
        mXAxis = new XAxis();

        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);

        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }

        calcMinMax();

        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mXAxisRenderer.computeAxis(mData.getXValAverageLength(), mData.getXVals());

        calculateOffsets();
        calcModulus();
    }

    /**
     * x runs over the label indices; each y axis gets the range of its data sets, widened by its
     * top and bottom space unless a custom bound or start-at-zero fixes that end.
     */
    protected void calcMinMax() {
        mXChartMin = 0f;
        mXChartMax = Math.max(0, mData.getXValCount() - 1);
        mDeltaX = Math.abs(mXChartMax - mXChartMin);

        calcAxisRange(mAxisLeft, mData.getYMin(AxisDependency.LEFT), mData.getYMax(AxisDependency.LEFT));
        calcAxisRange(mAxisRight, mData.getYMin(AxisDependency.RIGHT), mData.getYMax(AxisDependency.RIGHT));
    }

    private void calcAxisRange(YAxis axis, float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        float spaceTop = range / 100f * axis.getSpaceTop();
        float spaceBottom = range / 100f * axis.getSpaceBottom();

        float min;
        if (axis.hasCustomAxisMin()) {
            min = axis.getAxisMinValue();
        } else if (axis.isStartAtZeroEnabled() && dataMin >= 0f) {
            min = 0f;
        } else {
            min = dataMin - spaceBottom;
        }

        float max;
        if (axis.hasCustomAxisMax()) {
            max = axis.getAxisMaxValue();
        } else if (axis.isStartAtZeroEnabled() && dataMax <= 0f) {
            max = 0f;
        } else {
            max = dataMax + spaceTop;
        }

        // flat or empty data: open the range by one unit
        if (max <= min) {
            if (!axis.hasCustomAxisMax()) {
                max = min + 1f;
            } else {
                min = max - 1f;
            }
        }

        axis.mAxisMinimum = min;
        axis.mAxisMaximum = max;
        axis.mAxisRange = Math.abs(max - min);
    }

    /**
     * Labels outside the content take room from it, then the minimum offset is added on every
     * side; the transformers are prepared for the new content area.
     */
    protected void calculateOffsets() {
        float left = 0f, top = 0f, right = 0f, bottom = 0f;

        if (mAxisLeft.needsOffset()) {
            left += requiredWidth(mAxisLeft);
        }
        if (mAxisRight.needsOffset()) {
            right += requiredWidth(mAxisRight);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float height = mXAxis.mLabelHeight + mXAxis.getYOffset();
            XAxisPosition position = mXAxis.getPosition();
            if (position == XAxisPosition.BOTTOM || position == XAxisPosition.BOTH_SIDED) {
                bottom += height;
            }
            if (position == XAxisPosition.TOP || position == XAxisPosition.BOTH_SIDED) {
                top += height;
            }
        }

        float minOffset = Utils.convertDpToPixel(MIN_OFFSET_DP);
        // Only axis labels and the fixed margin are counted here, while MPAndroidChart also
        // reserves room for the legend.
        mViewPortHandler.restrainViewPort(left + minOffset, top + minOffset, right + minOffset, bottom + minOffset);

        mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    private float requiredWidth(YAxis axis) {
        Paint paint = new Paint();
        paint.setTextSize(axis.getTextSize());
        return Utils.calcTextWidth(paint, axis.getLongestLabel()) + axis.getXOffset() * 2f;
    }

    /**
     * Draws every label that fits: the labels to skip when set, else as many label widths as the
     * content width holds.
     */
    protected void calcModulus() {
        if (mXAxis.isAxisModulusCustom()) {
            mXAxis.mAxisLabelModulus = mXAxis.getLabelsToSkip() + 1;
        } else if (mData == null || mViewPortHandler.contentWidth() <= 0f) {
            mXAxis.mAxisLabelModulus = 1;
        } else {
            mXAxis.mAxisLabelModulus = Math.max(1,
                    (int) Math.ceil(mData.getXValCount() * mXAxis.mLabelWidth / mViewPortHandler.contentWidth()));
        }
    }

    public Transformer getTransformer(AxisDependency which) {
        return which == AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public YAxis getAxis(AxisDependency axis) {
        return axis == AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The entry of a highlight-enabled data set at the touched x index whose point is nearest the
     * touch height.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        float[] pts = new float[] { x, y };
        mLeftAxisTransformer.pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);
        if (xIndex < 0 || xIndex >= mData.getXValCount()) {
            return null;
        }

        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXIndex(xIndex);
            if (e == null || e.getXIndex() != xIndex) {
                continue;
            }
            float[] point = new float[] { xIndex, e.getVal() };
            getTransformer(set.getAxisDependency()).pointValuesToPixel(point);
            float distance = Math.abs(point[1] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        DataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        float[] pts = new float[] { e.getXIndex(), e.getVal() * mAnimator.getPhaseY() };
        getTransformer(set == null ? AxisDependency.LEFT : set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }

        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        mRenderer.drawExtras(canvas);

        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);

        mRenderer.drawValues(canvas);

        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);

        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }

        drawDescription(canvas);
        drawMarkers(canvas);
    }

    public void setPinchZoom(boolean enabled) {
        // Only stored: nothing in this stub reads the flag, while MPAndroidChart's touch handling
        // uses it to allow pinch zooming.
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // Only stored; in MPAndroidChart a double tap then zooms in.
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        // Only stored; in MPAndroidChart this allows dragging the content when zoomed.
        mDragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        // Only stored; in MPAndroidChart a drag then moves the highlight with the finger.
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }
}
