/*
 * Base for bar and line chart fragments. Once the view exists, it sizes the root, colors the two
 * legends, styles the chart and axes through subclass hooks, and then calls loadData. A color hook
 * that returns 0 skips that coloring. The X axis has one slot per day for DEFAULT_PERIOD_IN_DAYS
 * days ending today, built lazily into parallel label and timestamp arrays that every later call
 * shares. Labels depend on the chart's X-axis label modulus, so that modulus must be set before
 * they are built.
 */
package com.belbevan.ui.stats.common.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.ui.stats.common.formatters.PainYAxisFormatter;
import com.belbevan.utils.OADateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class BaseBarLineChartFragment<T extends BarLineChartBase> extends BaseTitledStatsFragment {

    @Bind(R.id.stats_legend_left)
    TextView          mLeftYLegend;

    @Bind(R.id.stats_legend_right)
    TextView          mRightYLegend;

    /**
     * Null until getXValues first runs, and then shared by every later call.
     */
    private String[]  mXValues;

    /**
     * Same length and indexing as mXValues: slot i holds the millisecond timestamp of that day's
     * start.
     */
    private long[]    mXValuesTimestamps;
    /**
     * Fixed at construction: slot 0 is DEFAULT_PERIOD_IN_DAYS - 1 days back, so with 30 days the
     * slots run from 29 days ago through today.
     */
    private final DateTime mInitialDateUTC = OADateUtils.currentTimeUTC()
                                                         .minusDays(DEFAULT_PERIOD_IN_DAYS - 1)
                                                         .withTimeAtStartOfDay();

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        final View view = super.inflateView(inflater, container, layoutResId);
        // Replaces the layout's height with the stats_height dimension in pixels, so the returned
        // view must already have layout params.
        view.getLayoutParams().height = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.stats_height);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styling comes before loadData so that data arrives on a configured chart, which means
        // getChart() must already return the bound chart here.
        styleLegendTitles();
        styleChart();
        loadData();
    }

    private void styleLegendTitles() {
        mLeftYLegend.setTextColor(getResources().getColor(getLeftYLegendTextColor()));
        mLeftYLegend.setText(getLeftYLegendStringRes());
        // A right legend color of 0 leaves the right legend's text and color as the layout defines
        // them.
        if (getRightYLegendTextColor() != 0) {
            mRightYLegend.setTextColor(getResources().getColor(getRightYLegendTextColor()));
            mRightYLegend.setText(getRightYLegendStringRes());
        }
    }

    protected abstract int getRightYLegendStringRes();

    protected abstract int getLeftYLegendStringRes();

    protected void styleChart() {
        getChart().setDescription("");

        // Touch stays on, while dragging, pinch and double-tap zoom, and highlighting are all off,
        // so the chart cannot be panned or scaled.
        getChart().setTouchEnabled(true);
        getChart().setPinchZoom(false);
        getChart().setDoubleTapToZoomEnabled(false);
        getChart().setDragEnabled(false);

        getChart().setHighlightEnabled(false);
        getChart().setHighlightPerDragEnabled(false);
        getChart().setPinchZoom(false);
        getChart().setDrawMarkerViews(true);

        getChart().setDrawGridBackground(false);
        getChart().setDrawBorders(false);

        // BaseLineChartFragment overrides styleChart, calls this first, and then changes the
        // min/max setting of both axes.
        styleXAxis();
        styleYLeftAxis();
        styleYRightAxis();
    }

    @SuppressWarnings("deprecation")
    private void styleXAxis() {
        final XAxis xAxis = getChart().getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(getResources().getDimension(R.dimen.stats_xlegend_textsize));
        xAxis.setAxisLineColor(getResources().getColor(getLabelBackgroundColor()));
    }

    private void styleYRightAxis() {
        final YAxis yAxisRight = getChart().getAxisRight();
        // The right axis tops out at 11 and labels only its min and max, and PainYAxisFormatter
        // prints that 11 as "10".
        yAxisRight.setAxisMaxValue(11);
        yAxisRight.setShowOnlyMinMax(true);
        yAxisRight.setValueFormatter(new PainYAxisFormatter());
        if (getRightYAxisColor() != 0) {
            final int color = getResources().getColor(getRightYAxisColor());
            yAxisRight.setTextColor(color);
            yAxisRight.setAxisLineColor(color);
        }
        styleYAxis(yAxisRight);
    }

    protected void styleYLeftAxis() {
        final YAxis yLeftAxis = getChart().getAxisLeft();
        // The left axis maximum is fixed at 100, while its formatter and whether only min and max
        // are labelled come from the subclass.
        yLeftAxis.setAxisMaxValue(100);
        yLeftAxis.setValueFormatter(getLeftYAxisFormatter());
        yLeftAxis.setTextColor(Color.WHITE);
        yLeftAxis.setShowOnlyMinMax(showOnlyMinMaxLeftYAxis());

        styleYAxis(yLeftAxis);
    }

    private void styleYAxis(final YAxis yAxis) {
        yAxis.setTextSize(getResources().getDimension(R.dimen.stats_ylegend_textsize));
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setYOffset(getResources().getDimensionPixelOffset(R.dimen.stats_y_offset));
        yAxis.setXOffset(0.0f);
        // Labels sit inside the plot area, shifted vertically by the stats_y_offset dimension and
        // with no horizontal offset.
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
    }

    protected abstract T getChart();

    protected abstract ValueFormatter getLeftYAxisFormatter();

    protected abstract boolean showOnlyMinMaxLeftYAxis();

    protected abstract int getLabelBackgroundColor();

    /**
     * Color resource id for the right axis and the second title part, where 0 skips the axis
     * coloring.
     */
    protected abstract int getRightYAxisColor();

    protected abstract int getLeftYLegendTextColor();

    /**
     * Color resource id, where 0 skips styling the right legend altogether.
     */
    protected abstract int getRightYLegendTextColor();

    // Title

    @Override
    protected CharSequence getTitle() {
        final String pressureTitle = getString(getTitleFirstPartStringResId());
        final String ampersand = getString(R.string.stats_title_vs);
        final String maxPain = getString(getTitleSecondPartId());
        final SpannableStringBuilder ssb = new SpannableStringBuilder(pressureTitle);
        ssb.append(" ").append(ampersand).append(" ").append(maxPain);
        // End indices are exclusive. With an 8-character first part, white covers 0 to 8 and the
        // axis color covers 9 to the end, so the space at index 8 takes neither color.
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, pressureTitle.length(), 0);
        // getColor runs here even when getRightYAxisColor() returns 0, so a titled subclass needs
        // a real color resource there.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(getRightYAxisColor())), pressureTitle.length() + 1, ssb.length(), 0);
        return ssb;
    }

    protected abstract int getTitleSecondPartId();

    protected abstract int getTitleFirstPartStringResId();

    // xvalues

    protected String[] getXValues() {
        // Overridable entry point, which BaseLineChartFragment overrides to compute the label
        // modulus before labels are built.
        return getXValues(true);
    }

    protected String[] getXValues(boolean createLabels) {
        // Builds only on the first call, and afterwards returns the cached array whatever
        // createLabels says.
        if (mXValues == null) {
            mXValues = new String[DEFAULT_PERIOD_IN_DAYS];

            mXValuesTimestamps = new long[mXValues.length];
            for (int i = 0; i < mXValues.length; i++) {
                // Slot i is i days after mInitialDateUTC, so the last slot, DEFAULT_PERIOD_IN_DAYS
                // - 1, falls on the creation day.
                final DateTime dateTime = mInitialDateUTC.plusDays(i);
                // Timestamps are UTC midnights. Labels are rendered in UTC, so each label shows
                // the calendar date of its slot.
                mXValuesTimestamps[i] = dateTime.getMillis();
                if (createLabels) {
                    // The format depends on the axis label modulus through getPositionFormatter,
                    // so the modulus must be known before this loop runs with labels.
                    final String dateFormatter = getPositionFormatter(i, DEFAULT_PERIOD_IN_DAYS);
                    mXValues[i] = dateTime.toDateTime(DateTimeZone.UTC).toString(dateFormatter);
                }
            }
        }
        return mXValues;
    }

    public long[] getXValuesTimestamps() {
        // BaseLineChartFragment hands this array to its marker view, and this default also builds
        // the labels.
        return getXValuesTimestamps(true);
    }

    public long[] getXValuesTimestamps(boolean createLabels) {
        if (mXValuesTimestamps == null) {
            // Labels go through the subclasses' getXValues(), which computes the label modulus first.
            if (createLabels) {
                getXValues();
            } else {
                // Builds timestamps only, and since the arrays are then cached, labels stay null
                // for every later caller.
                getXValues(false);
            }
        }

        return mXValuesTimestamps;
    }

    private String getPositionFormatter(int position, int totalSize) {
        // Slot 0 and the last labelled slot get month and day, and every other slot gets the day
        // alone. With 31 slots and modulus 4, slots 0 and 28 use "MMM d".
        return position != 0 && position != getLastDrawnXLabel(totalSize) ? "d" : "MMM d";
    }

    /**
     * Returns the largest index i from totalSize - 1 down to 1 that mAxisLabelModulus divides, or
     * -1 if none. With 31 and modulus 4 it returns 28. The modulus must be computed before this runs.
     */
    private int getLastDrawnXLabel(int totalSize) {
        int lastDrawnIndex = -1;
        for (int i = totalSize - 1; i > 0; i--) {
            // Reads the modulus from the chart on each step, and i stops above 0 because slot 0
            // already gets the full format.
            if (i % getChart().getXAxis().mAxisLabelModulus == 0) {
                lastDrawnIndex = i;
                break;
            }
        }
        return lastDrawnIndex;
    }
}
