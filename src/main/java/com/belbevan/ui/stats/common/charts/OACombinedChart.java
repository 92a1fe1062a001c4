/*
 * A combined chart that clears the tooltips of other EventBus-registered charts when it is
 * touched. Each touch posts a HideTooltipsOrder, and each receiving chart whose hash differs
 * clears its highlights on the main thread. It also installs custom axis renderers and fixes the
 * x-label modulus.
 */
package com.belbevan.ui.stats.common.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.belbevan.ui.stats.common.renderers.OAXAxisRenderer;
import com.belbevan.ui.stats.common.renderers.OAYAxisRenderer;

import de.greenrobot.event.EventBus;

public class OACombinedChart extends CombinedChart {

    public OACombinedChart(Context context)  {
        super(context);
        // Registering in every constructor means each instance, however it is inflated, receives
        // hide orders.
        EventBus.getDefault().register(this);
    }
    public OACombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    public OACombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init() {
        super.init();
        mXAxisRenderer = new OAXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new OAYAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new OAYAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    }

    @Override
    public void calcModulus() {
        // The label step is a constant 6 instead of being computed by the base class.
        mXAxis.mAxisLabelModulus = 6;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The order is posted first, so other charts clear even when this touch is consumed below.
        EventBus.getDefault().post(new HideTooltipsOrder(this));

        // A touch inside the x-axis label band clears this chart's own tooltips and is consumed,
        // so it never reaches panning or highlighting. The cast relies on init having installed an
        // OAXAxisRenderer.
        if (((OAXAxisRenderer)mXAxisRenderer).isTouchInLabels(event.getY())) {
            hideTooltips();
            return true;
        }

        return super.onTouchEvent(event);
    }

    protected void hideTooltips() {
        highlightValues(new Highlight[0]);
    }

    public void onEventMainThread(final HideTooltipsOrder hideTooltipsOrder) {
        // A matching hash means this chart sent the order, so the highlight from its current touch
        // is kept.
        if(hideTooltipsOrder.hash != hashCode()) {
            hideTooltips();
        }
    }
}
