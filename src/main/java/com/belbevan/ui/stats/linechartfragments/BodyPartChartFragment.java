/*
 * Shows one body part's pain as a line chart over the last seven days, in half-day steps.
 * onViewCreated styles the chart and its axes, then reads the body part from the arguments and
 * starts a loader. The loader receives the millisecond timestamps of the time points, and showData
 * draws its entries with weekday labels. The timestamps and the labels both come from the same
 * cached list of time points, so once that list is built they stay aligned.
 */
package com.belbevan.ui.stats.linechartfragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.belbevan.R;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.ui.stats.common.charts.BodyPartChart;
import com.belbevan.ui.stats.common.formatters.PainYAxisFormatter;
import com.belbevan.ui.stats.loaders.BodyPartStatsLoader;
import com.belbevan.utils.OADateUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Displays a chart of pain for a single body part over the last week.
 */

public class BodyPartChartFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<Entry>> {

    @Bind(R.id.stats_bodypart_chart)
    BodyPartChart mChart;
    @Bind(R.id.stats_bodypart_name)
    TextView mBodyPartName;
    @Bind(R.id.stats_legend_left)
    TextView mLeftLegend;

    private LinkedList<DateTime> mXValues;
    private BodyPart mBodyPart;


    /**
     * The body part is passed as a Parcelable argument under "extra_body_part", and loadData reads
     * it back from there.
     */
    public static BodyPartChartFragment newInstance(BodyPart bodyPart) {
        BodyPartChartFragment bodyPartChartFragment = new BodyPartChartFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_body_part", bodyPart);
        bodyPartChartFragment.setArguments(args);
        return bodyPartChartFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_stats_bodypart);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLeftLegend.setText(R.string.stats_legend_pain);
        // Styling runs before loadData, so the chart is configured before any data can be set on
        // it.
        styleChart();
        loadData();
    }

    private void loadData() {
        // onCreateLoader dereferences mBodyPart, so it is assigned before the loader is restarted.
        // If the arguments hold no body part, nothing is loaded and both the chart and the name
        // stay empty.
        mBodyPart = getArguments().getParcelable("extra_body_part");
        if (mBodyPart != null) {
            // restartLoader with the fixed id 70 replaces any earlier load under that id, so each
            // created view starts a fresh query.
            getLoaderManager().restartLoader(70, null, this);
            mBodyPartName.setText(mBodyPart.getHumanName(getActivity()));
        }
    }

    protected void styleChart() {
        mChart.setDescription("");
        mChart.setTouchEnabled(true);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawMarkerViews(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBorders(false);

        // Only the left axis carries pain values, so the right axis is turned off.
        mChart.getAxisRight().setEnabled(false);
        styleXAxis();
        styleYLeftAxis();
    }

    private void styleXAxis() {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(getResources().getDimension(R.dimen.stats_xlegend_textsize));
        // Skipping one label in every two draws only the even indices, and those are the indices
        // that getXValues fills with weekday names.
        xAxis.setLabelsToSkip(1);
        xAxis.setAxisLineColor(getResources().getColor(R.color.stats_body_title_bg));
    }

    protected void styleYLeftAxis() {
        YAxis yLeftAxis = mChart.getAxisLeft();
        // The top of the axis is fixed at 11, whatever values are loaded.
        yLeftAxis.setAxisMaxValue(11);
        yLeftAxis.setValueFormatter(new PainYAxisFormatter());
        yLeftAxis.setTextColor(getResources().getColor(R.color.stats_body_title_bg));
        yLeftAxis.setShowOnlyMinMax(false);
        yLeftAxis.setTextSize(getResources().getDimension(R.dimen.stats_ylegend_textsize));
        yLeftAxis.setDrawGridLines(false);
        yLeftAxis.setDrawAxisLine(false);
        yLeftAxis.setYOffset(getResources().getDimensionPixelOffset(R.dimen.body_stats_y_offset));
        yLeftAxis.setXOffset(getResources().getDimensionPixelOffset(R.dimen.stats_x_offset));
        yLeftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    }

    /**
     * X labels are short weekday names for every other value, empty otherwise,
     * in ascending order, followed by one trailing empty label.
     */
    private String[] getXValues() {
        // The list is built lazily and then kept, so the labels and the timestamps given to the
        // loader describe the same points even if the day changes between the two calls.
        if (mXValues == null) {
            mXValues = getXValuesOrderAsc();
        }
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] dayNames = symbols.getShortWeekdays();
        // The array has one slot more than there are time points, to hold the trailing empty
        // label.
        String[] labels = new String[mXValues.size() + 1];
        for (int i = 0; i < mXValues.size(); i++) {
            // Joda numbers weekdays from 1 (Monday) to 7 (Sunday), while getShortWeekdays is
            // indexed by Calendar constants from 1 (Sunday) to 7 (Saturday). So Wednesday, 3, maps
            // to index 4, and Sunday, 7, maps to index 1. The even indices are the noon points, so
            // each day's name sits at mid-day and the midnight points get empty labels.
            labels[i] = (i % 2 == 0) ? enhanceWeekday(dayNames[7 == mXValues.get(i).getDayOfWeek() ? 1 : mXValues.get(i).getDayOfWeek() + 1]): "";
        }

        // Trailing empty label
        labels[labels.length - 1] = "";
        return labels;
    }

    private long[] getXValuesTimestamps() {
        if (mXValues == null) {
            mXValues = getXValuesOrderAsc();
        }
        // The timestamps are in the same ascending order as the labels, index for index.
        long[] xValuesTimestamps = new long[mXValues.size()];
        for (int i = 0; i < xValuesTimestamps.length; i++) {
            xValuesTimestamps[i] = mXValues.get(i).getMillis();
        }
        return xValuesTimestamps;
    }

    private String enhanceWeekday(String weekday) {
        // Every period is dropped, so an abbreviation such as "Mon." shows as "Mon".
        return weekday.replace(".", "");
    }

    public static LinkedList<DateTime> getXValuesOrderAsc() {
        DateTime now = OADateUtils.currentTimeUTC();
        // The newest point is the start of tomorrow in UTC, so noon today and the end of today are
        // both covered.
        DateTime pivotalDate = now.withTimeAtStartOfDay().plusDays(1);
        DateTime dtEnd = pivotalDate.minusDays(7);

        LinkedList<DateTime> dateTimes = new LinkedList<>();

        // Stepping back 12 hours from the pivot until dtEnd is reached (dtEnd itself excluded)
        // gives 14 points. If tomorrow starts at T, they run T-156h, T-144h, and so on to T-12h
        // and T. addFirst keeps the list ascending. UTC has no daylight-saving shifts, so each
        // step lands exactly on a midnight or a noon.
        while (dtEnd.isBefore(pivotalDate)) {
            dateTimes.addFirst(pivotalDate);
            pivotalDate = pivotalDate.minusHours(12);
        }
        return dateTimes;
    }

    @Override
    public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
        // The loader is given the timestamps of all the time points; mBodyPart must already have
        // been set by loadData.
        return new BodyPartStatsLoader(getActivity(), mBodyPart.getKey(), getXValuesTimestamps());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
        showData(data);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
        // Nothing
    }


    private void showData(ArrayList<Entry> entries) {
        // Each load result builds a new data set and replaces the chart's data instead of adding
        // to it.
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(getResources().getColor(R.color.stats_bodypart_line));
        set.setCircleColor(getResources().getColor(R.color.stats_bodypart_line));
        set.setCircleColorHole(getResources().getColor(R.color.stats_bodypart_circle));
        set.setLineWidth(getResources().getDimensionPixelSize(R.dimen.stats_line_width));
        set.setCircleSize(getResources().getDimensionPixelSize(R.dimen.stats_circle_radius));
        set.setDrawCubic(false);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);

        LineData data = new LineData(getXValues(), set);
        data.setDrawValues(false);

        mChart.setData(data);
        mChart.invalidate();
        mChart.getLegend().setEnabled(false);
    }
}
