/*
 * A line chart whose x-axis drawing and data drawing are handled by body-part renderers, which are
 * built from app colour and dimension resources.
 */
package com.belbevan.ui.stats.common.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.belbevan.R;
import com.belbevan.ui.stats.common.renderers.BodyPartRenderer;
import com.belbevan.ui.stats.common.renderers.BodyPartXAxisRenderer;

public class BodyPartChart extends LineChart {
    public BodyPartChart(Context context)  {
        super(context);
    }
    public BodyPartChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BodyPartChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // This runs after super.init so that the viewport, axis and transformer it receives
        // already exist. The axis renderer gets the two colours read from the odd and even
        // resources.
        mXAxisRenderer = new BodyPartXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer, getResources().getColor(R.color.stats_bodypart_odd), getResources().getColor(R.color.stats_bodypart_even));
        // The data renderer receives a horizontal offset and a value-label vertical offset, both
        // in pixels, from dimension resources.
        mRenderer = new BodyPartRenderer(this, mAnimator, mViewPortHandler,
                getResources().getDimensionPixelOffset(R.dimen.body_stats_x_offset),
                getResources().getDimensionPixelOffset(R.dimen.body_stats_value_y_offset));
    }

    @Override
    public void highlightTouch(Highlight high) {
        // This delegates unchanged to the base highlight handling.
        super.highlightTouch(high);
    }
}
