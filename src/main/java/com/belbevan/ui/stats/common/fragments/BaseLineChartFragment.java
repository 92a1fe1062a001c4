/*
 * Base for line chart fragments backed by OALineChart. It inflates the line chart layout, tints
 * the chart and legend container with the background color, and reloads data on "logs_updated" bus
 * events. Styling attaches a marker view that shares the day timestamps, and styleLineDataSet
 * gives every data set of a subclass the same look.
 */
package com.belbevan.ui.stats.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.OALineChart;
import com.belbevan.ui.stats.common.markeviews.OAMarkerView;

import de.greenrobot.event.EventBus;

public abstract class BaseLineChartFragment extends BaseBarLineChartFragment<OALineChart> {

    @Bind(R.id.stats_linechart)
    OALineChart mChart;

    @Override
    protected OALineChart getChart() {
        return mChart;
    }

    @Override
    protected int[] getViewIdsToColorize() {
        return new int[] { R.id.stats_linechart, R.id.stats_legend_container };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_stats_linechart);
    }

    @Override
    protected void unregisterEventBus() {
        super.unregisterEventBus();
        // Unregisters the chart from the default bus, alongside the fragment itself, but only if
        // the chart is currently registered.
        if (EventBus.getDefault().isRegistered(mChart)) {
            EventBus.getDefault().unregister(mChart);
        }
    }

    @Override
    protected void styleChart() {
        super.styleChart();

        final OALineChart lineChart = mChart;
        // Runs after super, so both axes show only min and max whatever showOnlyMinMaxLeftYAxis
        // returns, and the left axis need not start at zero.
        lineChart.getAxisLeft().setStartAtZero(false);
        lineChart.getAxisLeft().setShowOnlyMinMax(true);
        lineChart.getAxisRight().setShowOnlyMinMax(true);
        // Asking for timestamps here builds the day slots during styling, before loadData, through
        // the getXValues override below.
        getChart().setMarkerView(new OAMarkerView(getActivity(), getChartBackgroundColor(), getXValuesTimestamps(), getMarkerViewFormatter()));
    }

    protected void styleLineDataSet(final int color, final LineDataSet set) {
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(getResources().getDimensionPixelSize(R.dimen.stats_line_width));
        set.setCircleSize(getResources().getDimensionPixelSize(R.dimen.stats_circle_radius));
        set.setDrawCubic(false);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        // The hole color matches the chart background so the point circles look hollow.
        set.setCircleColorHole(getResources().getColor(getChartBackgroundColor()));
    }

    @Override
    protected String[] getXValues() {
        // Sets the label modulus that getLastDrawnXLabel reads while the labels are built.
        getChart().calcModulus();
        return super.getXValues();
    }

    protected ValueFormatter getMarkerViewFormatter() {
        // Defaults to the left axis formatter so the marker text matches the left axis labels.
        return getLeftYAxisFormatter();
    }

    @Override
    protected boolean eventForcesUpdate(String event) {
        return event.equals("logs_updated");
    }

    @Override
    protected int getLeftYLegendTextColor() {
        return android.R.color.white;
    }

    @Override
    protected int getTitleSecondPartId() {
        return R.string.stats_title_pain;
    }

    @Override
    protected int getRightYLegendStringRes() {
        return R.string.stats_legend_pain;
    }
}
