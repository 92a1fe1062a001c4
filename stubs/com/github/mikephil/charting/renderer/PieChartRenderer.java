// Stand-in for MPAndroidChart (not served here): draws pie slices as a ring, and the centre text.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {

    protected PieChart mChart;
    protected Paint mCenterTextPaint;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaintCenterText() {
        return mCenterTextPaint;
    }

    /**
     * Each slice sweeps its share of the sum, clockwise from the top; with the hole enabled the
     * slices are a ring whose inner radius is the hole radius percentage of the full radius.
     */
    @Override
    public void drawData(Canvas c) {
        if (mChart.getData() == null || mChart.getData().getDataSet() == null) {
            return;
        }
        PieDataSet set = mChart.getData().getDataSet();
        float sum = set.getYValueSum();
        if (sum <= 0f) {
            return;
        }

        PointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float holeRadius = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float ringRadius = (radius + holeRadius) / 2f;
        RectF oval = new RectF(center.x - ringRadius, center.y - ringRadius, center.x + ringRadius, center.y + ringRadius);

        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(radius - holeRadius);

        float angle = 270f;
        int i = 0;
        for (Entry e : set.getYVals()) {
            if (e == null) {
                continue;
            }
            float sweep = Math.abs(e.getVal()) / sum * 360f * mAnimator.getPhaseY();
            mRenderPaint.setColor(set.getColor(i++));
            c.drawArc(oval, angle, sweep, false, mRenderPaint);
            angle += sweep;
        }
    }

    /**
     * Values are not drawn on pie charts.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    @Override
    public void drawExtras(Canvas c) {
        drawCenterText(c);
    }

    /**
     * No centre text is set on the chart, so the base draws none; subclasses draw their own.
     */
    protected void drawCenterText(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
