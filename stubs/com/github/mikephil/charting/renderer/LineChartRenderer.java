// Stand-in for MPAndroidChart (not served here): draws line data sets as straight segments with circles.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each line data set of a line chart as one path through its non-null entries in list order,
 * then circles as extras and values above them. The static helpers also serve the combined
 * renderer.
 */
public class LineChartRenderer extends DataRenderer {

    protected LineChart mChart;
    protected Paint mCirclePaintInner;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        if (mChart.getData() != null) {
            for (LineDataSet set : mChart.getData().getDataSets()) {
                drawDataSet(c, set, mChart.getTransformer(set.getAxisDependency()));
            }
        }
    }

    /**
     * Joins the entries in list order, values scaled by the animation phase.
     */
    protected void drawDataSet(Canvas c, LineDataSet set, Transformer trans) {
        drawLine(c, set, trans, mRenderPaint, mAnimator.getPhaseY());
    }

    /**
     * The line is always made of straight segments: the cubic flag is ignored here, whereas
     * MPAndroidChart draws a cubic curve when that flag is set.
     */
    static void drawLine(Canvas c, LineDataSet set, Transformer trans, Paint paint, float phaseY) {
        if (set.getEntryCount() < 2) {
            return;
        }
        float[] points = toPixels(set, trans, phaseY);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        paint.setPathEffect(set.getDashPathEffect());
        c.drawPath(path, paint);
        paint.setPathEffect(null);
    }

    @Override
    public void drawExtras(Canvas c) {
        if (mChart.getData() != null) {
            for (LineDataSet set : mChart.getData().getDataSets()) {
                drawCircles(c, set, mChart.getTransformer(set.getAxisDependency()));
            }
        }
    }

    /**
     * A filled circle of the circle colour with a hole of half its radius.
     */
    protected void drawCircles(Canvas c, LineDataSet set, Transformer trans) {
        drawCircles(c, set, trans, mRenderPaint, mCirclePaintInner, mAnimator.getPhaseY(), mViewPortHandler);
    }

    static void drawCircles(Canvas c, LineDataSet set, Transformer trans, Paint paint, Paint innerPaint, float phaseY, ViewPortHandler viewPortHandler) {
        if (!set.isDrawCirclesEnabled()) {
            return;
        }
        float[] points = toPixels(set, trans, phaseY);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getCircleColor());
        innerPaint.setColor(set.getCircleHoleColor());
        for (int i = 0; i < points.length; i += 2) {
            if (viewPortHandler.isInBoundsX(points[i])) {
                c.drawCircle(points[i], points[i + 1], set.getCircleSize(), paint);
                c.drawCircle(points[i], points[i + 1], set.getCircleSize() / 2f, innerPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        if (mChart.getData() != null) {
            for (LineDataSet set : mChart.getData().getDataSets()) {
                drawValues(c, set, mChart.getTransformer(set.getAxisDependency()));
            }
        }
    }

    /**
     * Each value above its circle.
     */
    protected void drawValues(Canvas c, LineDataSet set, Transformer trans) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        float[] points = toPixels(set, trans, mAnimator.getPhaseY());
        mValuePaint.setColor(set.getColor());
        int j = 0;
        for (Entry e : set.getYVals()) {
            if (e == null) {
                continue;
            }
            // The value is printed with String.valueOf, whereas MPAndroidChart formats it through
            // the data set's value formatter.
            c.drawText(String.valueOf(e.getVal()), points[j], points[j + 1] - set.getCircleSize() * 1.75f, mValuePaint);
            j += 2;
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        drawHighlightLines(c, indices, mChart);
    }

    /**
     * A vertical line at each highlighted x index of a line data set that shows indicators.
     */
    static void drawHighlightLines(Canvas c, Highlight[] indices, BarLineChartBase<? extends ChartData<?>> chart) {
        if (indices == null || chart.getData() == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Highlight h : indices) {
            DataSet<?> set = chart.getData().getDataSetByIndex(h.getDataSetIndex());
            if (!(set instanceof LineDataSet) || !((LineDataSet) set).isDrawHighlightIndicatorsEnabled()) {
                continue;
            }
            float[] pts = new float[] { h.getXIndex(), 0f };
            chart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            paint.setColor(set.getColor());
            c.drawLine(pts[0], chart.getViewPortHandler().contentTop(), pts[0], chart.getViewPortHandler().contentBottom(), paint);
        }
    }

    /**
     * (x index, value) pixel pairs of the non-null entries.
     */
    static float[] toPixels(DataSet<? extends Entry> set, Transformer trans, float phaseY) {
        int count = 0;
        for (Entry e : set.getYVals()) {
            if (e != null) {
                count++;
            }
        }
        float[] points = new float[count * 2];
        int j = 0;
        for (Entry e : set.getYVals()) {
            if (e != null) {
                points[j++] = e.getXIndex();
                points[j++] = e.getVal() * phaseY;
            }
        }
        trans.pointValuesToPixel(points);
        return points;
    }
}
