// Stand-in for MPAndroidChart (not served here): draws a combined chart's bar data sets as bars and line data sets as lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a combined chart's data sets by type in two passes, every bar data set before any line
 * data set so that lines stay on top. Line circles are drawn afterwards as extras.
 */
public class CombinedChartRenderer extends DataRenderer {

    /**
     * The share of one x unit left empty between bars.
     */
    private static final float BAR_SPACE = 0.15f;

    protected CombinedChart mChart;
    protected Paint mCirclePaintInner;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        if (mChart.getData() == null) {
            return;
        }
        for (DataSet<? extends Entry> set : mChart.getData().getDataSets()) {
            if (set instanceof BarDataSet) {
                drawBars(c, (BarDataSet) set, mChart.getTransformer(set.getAxisDependency()));
            }
        }
        for (DataSet<? extends Entry> set : mChart.getData().getDataSets()) {
            if (set instanceof LineDataSet) {
                LineChartRenderer.drawLine(c, (LineDataSet) set, mChart.getTransformer(set.getAxisDependency()), mRenderPaint, mAnimator.getPhaseY());
            }
        }
    }

    /**
     * One bar per entry, centred on its x index, from the axis minimum up to the value.
     */
    protected void drawBars(Canvas c, BarDataSet set, Transformer trans) {
        float bottom = Math.max(mChart.getAxis(set.getAxisDependency()).mAxisMinimum, 0f);
        mRenderPaint.setStyle(Paint.Style.FILL);
        float[] corners = new float[4];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            corners[0] = e.getXIndex() - 0.5f + BAR_SPACE / 2f;
            corners[1] = e.getVal() * mAnimator.getPhaseY();
            corners[2] = e.getXIndex() + 0.5f - BAR_SPACE / 2f;
            corners[3] = bottom;
            trans.pointValuesToPixel(corners);
            mRenderPaint.setColor(set.getColor(i));
            c.drawRect(corners[0], Math.min(corners[1], corners[3]), corners[2], Math.max(corners[1], corners[3]), mRenderPaint);
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        if (mChart.getData() == null) {
            return;
        }
        for (DataSet<? extends Entry> set : mChart.getData().getDataSets()) {
            if (set instanceof LineDataSet) {
                LineChartRenderer.drawCircles(c, (LineDataSet) set, mChart.getTransformer(set.getAxisDependency()),
                        mRenderPaint, mCirclePaintInner, mAnimator.getPhaseY(), mViewPortHandler);
            }
        }
    }

    /**
     * Values are not drawn on combined charts.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    /**
     * Only line data sets get highlight lines here, whereas MPAndroidChart's combined renderer
     * also shades highlighted bars.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineChartRenderer.drawHighlightLines(c, indices, mChart);
    }
}
