package com.belbevan.ui.stats.common.renderers;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Line renderer for the body part chart. Lines, circles and highlights are moved xOffset pixels
 * to the right, so each point sits in the middle of the two-unit stripe that BodyPartXAxisRenderer
 * draws from its x index. Values are moved by the same x offset and valueYOffset pixels down.
 */
public class BodyPartRenderer extends LineChartRenderer {

    private final int mXOffset;
    private final int mValueYOffset;

    public BodyPartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, int xOffset,
                            int valueYOffset) {
        super(chart, animator, viewPortHandler);
        mXOffset = xOffset;
        mValueYOffset = valueYOffset;
    }

    @Override
    public void drawData(Canvas c) {
        c.save();
        c.translate(mXOffset, 0);
        super.drawData(c);
        c.restore();
    }

    @Override
    public void drawExtras(Canvas c) {
        c.save();
        c.translate(mXOffset, 0);
        super.drawExtras(c);
        c.restore();
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        c.save();
        c.translate(mXOffset, 0);
        super.drawHighlighted(c, indices);
        c.restore();
    }

    @Override
    public void drawValues(Canvas c) {
        c.save();
        c.translate(mXOffset, mValueYOffset);
        super.drawValues(c);
        c.restore();
    }
}
