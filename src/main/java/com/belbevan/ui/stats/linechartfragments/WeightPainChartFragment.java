/*
 * Draws weight and pain on one line chart, with weight against the left axis and pain against the
 * right. Two loaders run side by side. Each clears its field when it is created and stores its
 * result when it finishes, and onDataReceived builds the chart only once both are present. When
 * weight arrives, setLeftAxisValues fits the left axis to the loaded weights with padding.
 * Left-axis labels use an integer formatter and marker text uses a weight formatter.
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
import com.belbevan.ui.stats.common.datasets.OALineDataSet;
import com.belbevan.ui.stats.common.formatters.IntegerYAxisFormatter;
import com.belbevan.ui.stats.common.formatters.WeightMarkerViewFormatter;
import com.belbevan.ui.stats.common.fragments.BaseLineChartFragment;
import com.belbevan.ui.stats.loaders.PainStatsLoader;
import com.belbevan.ui.stats.loaders.WeightStatsLoader;
import com.belbevan.ui.weight.WeightUtils;
import com.belbevan.utils.StatsUtils;

import java.util.ArrayList;

/**
 * Fragment charting pain against weight.
 */

public class WeightPainChartFragment extends BaseLineChartFragment {


    private ArrayList<Entry> mPainData;
    private ArrayList<Entry> mWeightData;

    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mPainDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            // Reset so that a pain result from an earlier load cannot be paired with new weight
            // data.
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

    /**
     * Loads weight data into mWeightData.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mWeightDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            mWeightData = null;
            return new WeightStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            mWeightData = data;
            // The bounds are computed from the fresh weights before onDataReceived may draw them.
            setLeftAxisValues();
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
            // Nothing
        }
    };

    public static WeightPainChartFragment newInstance() {
        return new WeightPainChartFragment();
    }

    @Override
    protected void loadData() {
        // Ids 36 and 37 keep the weight and pain loads apart; restarting them discards any earlier
        // results under those ids.
        getLoaderManager().restartLoader(36, null, mWeightDataListener);
        getLoaderManager().restartLoader(37, null, mPainDataListener);
    }

    /**
     * When both data items are received, create chart
     */
    private synchronized void onDataReceived() {
        // This runs after each load. The first arrival finds the other field null and returns; the
        // second builds both data sets.
        if (mWeightData != null && mPainData != null) {
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(generatePainDataSet());
            dataSets.add(generateWeightDataSet());

            LineData data = new LineData(getXValues(), dataSets);

            getChart().setData(data);
            getChart().invalidate();
            getChart().getLegend().setEnabled(false);
        }
    }

    private LineDataSet generateWeightDataSet() {
        LineDataSet set = new OALineDataSet(mWeightData, "");
        styleLineDataSet(Color.WHITE, set);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    private LineDataSet generatePainDataSet() {
        LineDataSet set = new LineDataSet(mPainData, "");
        styleLineDataSet(getResources().getColor(getPainLineColor()), set);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setHighlightEnabled(false);
        return set;
    }

    private void setLeftAxisValues() {
        // With no weights, only the lower bound is set, to 0; the maximum is left as it was.
        if (mWeightData == null || mWeightData.isEmpty()) {
            getChart().getAxisLeft().setAxisMinValue(0);
            return;
        }

        // max starts at 0 and min at Float.MAX_VALUE, so the first entry sets min and any positive
        // weight raises max. For weights 68 and 72 this gives min 68 and max 72.
        float max = 0;
        float min = Float.MAX_VALUE;
        for (Entry entry : mWeightData) {
            float currentValue = entry.getVal();
            max = Math.max(max, currentValue);
            min = Math.min(min, currentValue);
        }

        // StatsUtils derives the scale ends from the range; 5 is then added above and subtracted
        // below, and the lower end is kept at 0 or higher.
        float scaleMax = StatsUtils.getScaleMax(min, max) + 5;
        float scaleMin = Math.max(0, StatsUtils.getScaleMin(min, max) - 5);

        getChart().getAxisLeft().setAxisMaxValue(scaleMax);
        getChart().getAxisLeft().setAxisMinValue(scaleMin);
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_weight_pain_background;
    }

    @Override
    protected int getRightYAxisColor() {
        return R.color.stats_weight_pain_right_color;
    }

    protected int getPainLineColor() {
        return R.color.stats_weight_pain_right_color;
    }

    @Override
    protected int getLabelBackgroundColor() {
        return R.color.stats_weight_pain_title_bg;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        return new IntegerYAxisFormatter();
    }

    @Override
    protected ValueFormatter getMarkerViewFormatter() {
        // Marker popups format values with a weight formatter built from the activity.
        return new WeightMarkerViewFormatter(getActivity());
    }

    @Override
    protected boolean showOnlyMinMaxLeftYAxis() {
        return false;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_weight_pain_title_bg;
    }

    @Override
    protected int getTitleFirstPartStringResId() {
        return R.string.stats_title_weight;
    }

    @Override
    protected int getLeftYLegendStringRes() {
        return WeightUtils.getWeightAbbreviationStringRes(getActivity());
    }

    @Override
    protected int getRightYLegendTextColor() {
        return getRightYAxisColor();
    }
}
