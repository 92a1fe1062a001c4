package com.belbevan.ui.stats.common.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X axis renderer that fills the label band below the content area with the axis line colour
 * before drawing the labels, and tells whether a touch falls in that band.
 */
public class OAXAxisRenderer extends XAxisRenderer {

    private final Paint mLabelBackgroundPaint = new Paint();

    public OAXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    /**
     * True when y (in chart pixels) lies at or below the bottom of the content area.
     */
    public boolean isTouchInLabels(float y) {
        return y >= mViewPortHandler.contentBottom();
    }

    @Override
    protected void drawLabels(Canvas c, float pos) {
        // An axis line colour of 0 leaves the band unpainted.
        if (mXAxis.getAxisLineColor() != 0) {
            mLabelBackgroundPaint.setColor(mXAxis.getAxisLineColor());
            c.drawRect(0, mViewPortHandler.contentBottom(), c.getWidth(), c.getHeight(), mLabelBackgroundPaint);
        }
        super.drawLabels(c, pos);
    }
}
