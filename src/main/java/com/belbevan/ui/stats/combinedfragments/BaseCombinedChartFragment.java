/*
 * Base class for charts that draw one line data set over one bar data set on an OACombinedChart. A
 * subclass starts its own loads and calls onDataLoadCompleted once its data is ready. That method
 * wraps the x labels in an OABarData and adds the line from getLineEntries against the right axis.
 * It then adds the bars from getBarEntries against the left axis, gives the result to the chart
 * and redraws it. Colors, formatters and strings come from abstract hooks that each subclass fills
 * in.
 */
package com.belbevan.ui.stats.combinedfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.OACombinedChart;
import com.belbevan.ui.stats.common.datasets.OABarData;
import com.belbevan.ui.stats.common.datasets.OABarDataSet;
import com.belbevan.ui.stats.common.fragments.BaseBarLineChartFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class BaseCombinedChartFragment<T extends BarLineChartBase> extends BaseBarLineChartFragment<OACombinedChart> {
    private static final String TAG = BaseCombinedChartFragment.class.getSimpleName();
    /**
     * Set by the generated view binder; it is null before binding and after unbind.
     */
    @Bind(R.id.stats_combinedchart) OACombinedChart mChart;

    protected abstract ArrayList<Entry> getLineEntries();
    protected abstract ArrayList<BarEntry> getBarEntries();
    protected abstract ValueFormatter getTooltipFormatter();
    @Override
    protected abstract int getLabelBackgroundColor();
    protected abstract int getLineColor();

    @Override
    protected OACombinedChart getChart() {
        return mChart;
    }

    @Override
    protected int[] getViewIdsToColorize() {
        return new int[] {R.id.stats_combinedchart, R.id.stats_legend_container};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain stats_combinedchart for the view binder to succeed.
        return inflateView(inflater, container, R.layout.fragment_stats_combinedchart);
    }
    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // The chart is unregistered only when it is registered on the default bus. This runs after
        // whatever the parent unregisters.
        if (EventBus.getDefault().isRegistered(mChart)) {
            EventBus.getDefault().unregister(mChart);
        }
    }
    @Override
    protected void styleChart() {
        super.styleChart();

        getChart().setDrawBarShadow(false);
    }

    private void styleLegend() {
        mChart.getLegend().setEnabled(false);
        // Recomputes the x-label spacing for the chart's current data.
        getChart().calcModulus();
    }

    private CombinedData createCombinedData() {
        // OABarData receives the x labels; setData attaches the line set and the bar set
        // afterwards.
        return new OABarData(getXValues());

    }

    protected void onDataLoadCompleted() {
        CombinedData data = createCombinedData();

        // In the subclasses shown, this runs only after onDataReceived has found both entry lists
        // non-null.
        data.setData(generateLineData());
        data.setData(generateBarData());

        mChart.setData(data);

        // invalidate redraws the chart with the new data.
        mChart.invalidate();

        // Runs after the chart has its data, so calcModulus works on the new entries.
        styleLegend();
    }

    private LineData generateLineData() {
        LineData d = new LineData();
        // getLineColor returns a color resource id, which is resolved here. The circle holes use
        // the chart background color, so the circles look hollow.
        int color = getResources().getColor(getLineColor());
        LineDataSet set = new LineDataSet(getLineEntries(), "");
        set.setColor(color);
        set.setCircleColor(color);
        set.setCircleColorHole(getResources().getColor(getChartBackgroundColor()));
        // Line width and circle size are dimension resources converted to whole pixels.
        set.setLineWidth(getResources().getDimensionPixelSize(R.dimen.stats_line_width));
        set.setCircleSize(getResources().getDimensionPixelSize(R.dimen.stats_circle_radius));
        set.setDrawCubic(false);
        set.setDrawValues(false);
        set.setHighlightEnabled(false);
        // The line is plotted against the right y-axis and the bars against the left.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);

        d.addDataSet(set);

        return d;
    }

    protected BarData generateBarData() {
        BarData d = new BarData();

        BarDataSet set = new OABarDataSet(getBarEntries(), "");
        set.setColor(getResources().getColor(R.color.stats_pain_bar_color));
        d.addDataSet(set);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        // The marker is replaced on every data load, so it picks up the current timestamps and
        // tooltip formatter.
        getChart().setMarkerView(new SevenDaysMarkerView(
                getActivity(),
                getChartBackgroundColor(),
                getXValuesTimestamps(),
                getTooltipFormatter()));
        return d;
    }

    @Override
    protected String[] getXValues() {
        // getXValues can run before the chart is bound, hence the null check. When the chart
        // exists, its label spacing is recomputed first.
        if (getChart() != null) {
            getChart().calcModulus();
        }
        return super.getXValues();
    }

    @Override
    protected int getLeftYLegendTextColor() {
        // Left legend text is always white in every subclass, while right legend text follows the
        // right axis color.
        return android.R.color.white;
    }

    @Override
    protected int getRightYLegendTextColor() {
        return getRightYAxisColor();
    }
}
