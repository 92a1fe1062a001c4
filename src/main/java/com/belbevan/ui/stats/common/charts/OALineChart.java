/*
 * A line chart that takes part in the same tooltip exchange as the combined chart. Touching it
 * posts a HideTooltipsOrder on the default EventBus, and other registered charts with a different
 * hash clear their highlights. It uses the custom X and Y axis renderers and a fixed label modulus
 * of 6.
 */
package com.belbevan.ui.stats.common.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.belbevan.ui.stats.common.renderers.OAXAxisRenderer;
import com.belbevan.ui.stats.common.renderers.OAYAxisRenderer;

import de.greenrobot.event.EventBus;

public class OALineChart extends LineChart {

    public OALineChart(Context context)  {
        super(context);
        EventBus.getDefault().register(this);
    }
    public OALineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor registers, so the instance receives orders whichever constructor the
        // layout inflater uses.
        EventBus.getDefault().register(this);
    }

    public OALineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init() {
        // The renderers are replaced after super.init so that the axes and transformers they wrap
        // have already been created.
        super.init();
        mXAxisRenderer = new OAXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new OAYAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new OAYAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    }

    @Override
    public void calcModulus() {
        mXAxis.mAxisLabelModulus = 6;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EventBus.getDefault().post(new HideTooltipsOrder(this));

        // A touch on the x labels clears this chart's tooltips and returns true, so the base touch
        // handling is skipped.
        if (((OAXAxisRenderer)mXAxisRenderer).isTouchInLabels(event.getY())) {
            hideTooltips();
            return true;
        }

        return super.onTouchEvent(event);
    }

    protected void hideTooltips() {
        // Highlighting an empty array removes every current highlight, which hides the tooltip.
        highlightValues(new Highlight[0]);
    }

    public void onEventMainThread(final HideTooltipsOrder hideTooltipsOrder) {
        // Charts compare hash codes, so the sender keeps its own highlight while all others clear
        // theirs.
        if(hideTooltipsOrder.hash != hashCode()) {
            hideTooltips();
        }
    }
}
