package com.belbevan.ui.stats.common.renderers;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Y axis renderer that keeps the lowest and highest labels inside the content area: the lowest
 * sits the axis' y offset above its value, the highest hangs the y offset below its value. Labels
 * in between stay centred on their values.
 */
public class OAYAxisRenderer extends YAxisRenderer {

    public OAYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        float textHeight = Utils.calcTextHeight(mAxisLabelPaint, "A");
        int last = mYAxis.mEntryCount - 1;
        for (int i = 0; i <= last; i++) {
            float y = positions[i * 2 + 1];
            float baseline;
            if (i == 0) {
                baseline = y - mYAxis.getYOffset();
            } else if (i == last) {
                baseline = y + textHeight + mYAxis.getYOffset();
            } else {
                baseline = y + offset;
            }
            c.drawText(mYAxis.getFormattedLabel(i), fixedPosition, baseline, mAxisLabelPaint);
        }
    }
}
