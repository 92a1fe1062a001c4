/*
 * Draws mood and pain on one line chart, with mood against the left axis and pain against the
 * right. loadData starts two independent loaders. Each clears its own field when it is created and
 * stores its result when it finishes. onDataReceived builds the chart only when both fields are
 * non-null, so whichever load finishes last triggers the draw. MoodFormatter supplies the
 * left-axis labels by mapping mood values to their translated titles.
 */
package com.belbevan.ui.stats.linechartfragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.stats.common.datasets.OALineDataSet;
import com.belbevan.ui.stats.common.fragments.BaseLineChartFragment;
import com.belbevan.ui.stats.loaders.MoodStatsLoader;
import com.belbevan.ui.stats.loaders.PainStatsLoader;
import com.belbevan.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Chart displaying mood and pain for user. Use newInstance to create
 */

public class MoodPainChartFragment extends BaseLineChartFragment {

    private ArrayList<Entry> mMoodData;
    private ArrayList<Entry> mPainData;

    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mPainDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            // Clearing mPainData when the loader is created stops onDataReceived from pairing a
            // new mood result with pain data from an earlier load.
            mPainData = null;
            return new PainStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            mPainData = data;
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mMoodDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            mMoodData = null;
            return new MoodStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            mMoodData = data;
            // The axis bounds are set as soon as mood arrives, before onDataReceived may draw.
            setLeftAxisValues();
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
            // Nothing
        }
    };

    public static MoodPainChartFragment newInstance() {
        return new MoodPainChartFragment();
    }

    @Override
    protected void loadData() {
        // Ids 38 and 39 keep the two loads apart in this fragment's LoaderManager; restarting them
        // discards any earlier results under those ids.
        getLoaderManager().restartLoader(38, null, mMoodDataListener);
        getLoaderManager().restartLoader(39, null, mPainDataListener);
    }

    private void setLeftAxisValues() {
        // The left axis is padded seven units beyond the best and worst mood values; MoodFormatter
        // clamps labels in that padding to the end titles.
        getChart().getAxisLeft().setAxisMaxValue(OALog.MOOD.GREAT.value() + 7);
        getChart().getAxisLeft().setAxisMinValue(OALog.MOOD.AWFUL.value() - 7);
    }

    /**
     * When both data items are received, create chart
     */
    private synchronized void onDataReceived() {
        // If either field is still null, the other load is still pending, so nothing is drawn yet.
        if (mMoodData != null && mPainData != null) {
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(generatePainDataSet());
            dataSets.add(generateMoodDataSet());

            LineData data = new LineData(getXValues(), dataSets);

            getChart().setData(data);
            getChart().invalidate();
            getChart().getLegend().setEnabled(false);
        }
    }

    private LineDataSet generateMoodDataSet() {
        LineDataSet set = new OALineDataSet(mMoodData, "");
        styleLineDataSet(Color.WHITE, set);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    private LineDataSet generatePainDataSet() {
        LineDataSet set = new LineDataSet(mPainData, "");
        styleLineDataSet(getResources().getColor(getPainLineColor()), set);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        // Pain points are not highlighted; only the mood set keeps its highlight setting.
        set.setHighlightEnabled(false);
        return set;
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_mood_pain_background;
    }

    @Override
    protected int getRightYAxisColor() {
        return R.color.stats_mood_pain_right_color;
    }

    protected int getPainLineColor() {
        return R.color.stats_mood_pain_right_color;
    }

    @Override
    protected int getLabelBackgroundColor() {
        return R.color.stats_mood_pain_title_bg;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_mood_pain_title_bg;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        return new MoodFormatter(createMoodTitleMap());
    }

    private Map<Float, String> createMoodTitleMap() {
        Map<Float, String> moodTitles = new HashMap<>();
        for (OALog.MOOD mood : OALog.MOOD.values()) {
            // The keys are mood values converted to float so that MoodFormatter can match axis
            // values directly; for example, a mood whose value is 2 is stored under 2.0f.
            moodTitles.put((float)mood.value(), StringUtils.capitalizeFirstLetter(getString(OALog.MOOD.getTitleResId(mood))));
        }
        return moodTitles;
    }

    @Override
    protected boolean showOnlyMinMaxLeftYAxis() {
        return false;
    }

    @Override
    protected int getTitleFirstPartStringResId() {
        return R.string.stats_title_mood;
    }

    @Override
    protected int getLeftYLegendStringRes() {
        return R.string.stats_legend_mood;
    }

    @Override
    protected int getRightYLegendTextColor() {
        // This returns the same color resource id as the right axis, so the right legend text
        // matches the pain axis.
        return getRightYAxisColor();
    }

    /**
     * Turns a left-axis value into a mood title, or into a plain integer string when no title
     * matches.
     */
    static class MoodFormatter implements ValueFormatter {

        private static final DecimalFormat FORMATTER =  new DecimalFormat("#");
        private final Map<Float, String> titleMap;

        public MoodFormatter(Map<Float, String> titleMap) {
            this.titleMap = titleMap;
        }

        @Override
        public String getFormattedValue(float v) {
            // Clamp to the mood range
            if (v > OALog.MOOD.GREAT.value()) {
                v = OALog.MOOD.GREAT.value();
            } else if (v < OALog.MOOD.AWFUL.value()) {
                v = OALog.MOOD.AWFUL.value();
            }

            // After clamping, values outside the mood range take the end titles. Values with no
            // title, such as fractions between two moods, are printed with the "#" pattern and no
            // decimals. For example, 2.5 gives "2" under DecimalFormat's default half-even
            // rounding.
            return !titleMap.containsKey(v) ? FORMATTER.format(v) : titleMap.get(v);
        }
    }
}
