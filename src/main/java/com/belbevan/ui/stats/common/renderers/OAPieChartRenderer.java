/*
 * Pie chart renderer that replaces the default centre text with a caller-supplied CharSequence, so
 * spans such as colours survive. The override never calls the parent method. Until
 * setSpannableCenterText gets a non-null value, no centre text is drawn.
 */
package com.belbevan.ui.stats.common.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class OAPieChartRenderer extends PieChartRenderer {

    CharSequence mCenterTextSpannable;

    public OAPieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setSpannableCenterText(CharSequence centerTextSpannable) {
        mCenterTextSpannable = centerTextSpannable;
    }

    @Override
    protected void drawCenterText(Canvas c) {

        if (mChart.isDrawCenterTextEnabled() && mCenterTextSpannable != null) {

            PointF center = mChart.getCenterCircleBox();

            // Copies the centre-text paint so the alignment change does not touch the shared
            // paint. Horizontal centring comes from the layout's ALIGN_CENTER, so the paint stays
            // left-aligned.
            TextPaint textPaint = new TextPaint(getPaintCenterText());
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The layout spans the whole canvas width, and the 0.85 spacing multiplier packs lines
            // closer than normal.
            StaticLayout textLayout = new StaticLayout(mCenterTextSpannable, textPaint, c.getWidth(), Layout.Alignment.ALIGN_CENTER, 0.85f, 0.0f, false);
            // The layout's top sits 70 px above the centre circle's centre; a centre y of 300 puts
            // it at 230.
            float centerY = center.y - 70;
            c.save();
            c.translate(0, centerY);
            textLayout.draw(c);
            c.restore();
        }
    }

}
