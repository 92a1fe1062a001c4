package com.belbevan.ui.stats.common.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.belbevan.ui.stats.common.renderers.OAPieChartRenderer;

/**
 * Pie chart drawn by OAPieChartRenderer, so its center text can carry spans.
 */
public class OAPieChart extends PieChart {

    public OAPieChart(Context context) {
        super(context);
    }

    public OAPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OAPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the renderer built by super.init(); getRenderer() is cast to OAPieChartRenderer.
        mRenderer = new OAPieChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
