/*
 * Shows pressure as bars on the left axis and pain as a line on the right axis of a combined
 * chart. The left axis is fitted to the loaded pressure values instead of starting at zero. When
 * the pressure list arrives, its callback sets the left axis bounds from the smallest and largest
 * bar values before onDataReceived checks whether both lists are in, and then the base class
 * draws. The left legend and the tooltip use the pressure unit abbreviation picked through
 * PressureUtils.getLocalizedPressureUnit. Two nested formatters print pressure with up to two
 * decimals.
 */
package com.belbevan.ui.stats.combinedfragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.stats.loaders.PainStatsLoader;
import com.belbevan.ui.stats.loaders.PressureStatsLoader;
import com.belbevan.utils.PressureUtils;
import com.belbevan.utils.StatsUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PressurePainChartFragment extends BaseCombinedChartFragment {

    private ArrayList<BarEntry> mPressureData;
    /**
     * Pain line points, cleared in onCreateLoader so a reload waits for fresh data.
     */
    private ArrayList<Entry> mPainData;

    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mPainDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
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
    private LoaderManager.LoaderCallbacks<ArrayList<BarEntry>> mPressureDataListener = new LoaderManager.LoaderCallbacks<ArrayList<BarEntry>>() {
        @Override
        public Loader<ArrayList<BarEntry>> onCreateLoader(int id, Bundle args) {
            // Clearing the list here stops onDataReceived from pairing new pain data with old
            // pressure data.
            mPressureData = null;
            return new PressureStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<BarEntry>> loader, ArrayList<BarEntry> data) {
            mPressureData = data;
            // The axis bounds are set before onDataReceived, so they are already in place when the
            // chart is drawn.
            setLeftAxisValues();
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<BarEntry>> loader) {
        }
    };

    public static PressurePainChartFragment newInstance() {
        return new PressurePainChartFragment();
    }

    @Override
    protected void loadData() {
        // Ids 34 and 35. Each restart creates the loader again, which clears its stored list.
        getLoaderManager().restartLoader(34, null, mPressureDataListener);
        getLoaderManager().restartLoader(35, null, mPainDataListener);
    }

    @Override
    protected void styleChart() {
        super.styleChart();

        // Lets the left axis begin at the minimum set in setLeftAxisValues rather than at zero.
        mChart.getAxisLeft().setStartAtZero(false);

        // Forces exactly three evenly spaced labels on the left axis.
        mChart.getAxisLeft().setLabelCount(3, true);

        // NECESSARY for more padding at bottom
        ((LinearLayout.LayoutParams) getChart().getLayoutParams()).bottomMargin =
                getResources().getDimensionPixelSize(R.dimen.general_padding);
    }

    private void setLeftAxisValues(){
        // With no pressure data, only a zero minimum is set, and any earlier maximum stays in
        // place.
        if (mPressureData == null || mPressureData.isEmpty()){
            mChart.getAxisLeft().setAxisMinValue(0f);
            return;
        }

        // maxVal starts at 0, so when every value is negative the maximum stays 0. minVal starts
        // at Float.MAX_VALUE, so the first entry replaces it. For example, bars of 118, 124 and
        // 131 give min 118 and max 131.
        float maxVal = 0;
        float minVal = Float.MAX_VALUE;
        for (BarEntry barEntry : mPressureData){
            float currentValue = barEntry.getVal();
            maxVal = Math.max(maxVal, currentValue);
            minVal = Math.min(minVal, currentValue);
        }

        // StatsUtils derives the scale ends from the data range, and ceil and floor then round
        // them outward to whole numbers. For example, a max of 131.4 becomes 132 and a min of
        // 117.6 becomes 117.
        float max = StatsUtils.getScaleMax(minVal, maxVal);
        float min = StatsUtils.getScaleMin(minVal, maxVal);

        mChart.getAxisLeft().setAxisMaxValue((float) Math.ceil(max));
        mChart.getAxisLeft().setAxisMinValue((float) Math.floor(min));
    }

    private synchronized void onDataReceived(){
        // Synchronized, and draws only when both lists are present, whichever arrives last.
        if (mPressureData != null && mPainData != null){
            onDataLoadCompleted();
        }
    }

    @Override
    protected boolean eventForcesUpdate(String eventType) {
        // Only log updates force a reload; eventType must be non-null.
        return eventType.equals("logs_updated");
    }

    @Override
    protected ArrayList<Entry> getLineEntries() {
        return mPainData;
    }

    @Override
    protected ArrayList<BarEntry> getBarEntries() {
        return mPressureData;
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_pressure_pain_background;
    }

    @Override
    protected int getRightYAxisColor() {
        return R.color.stats_pressure_pain_right_color;
    }

    @Override
    protected int getLineColor() {
        return R.color.stats_pressure_pain_right_color;
    }

    @Override
    protected int getLabelBackgroundColor() {
        return R.color.stats_pressure_pain_title_bg;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_pressure_pain_title_bg;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        return new PressureYAxisFormatter();
    }

    @Override
    protected ValueFormatter getTooltipFormatter() {
        // Returns a new formatter on each call, carrying the unit abbreviation from the left
        // legend string.
        return new PressureToolTipFormatter(getString(getLeftYLegendStringRes()));
    }

    @Override
    protected boolean showOnlyMinMaxLeftYAxis() {
        return true;
    }

    @Override
    protected int getTitleFirstPartStringResId() {
        return R.string.stats_title_pressure;
    }

    @Override
    protected int getTitleSecondPartId() {
        return R.string.stats_title_pain;
    }

    @Override
    protected int getRightYLegendStringRes() {
        return R.string.stats_legend_pain;
    }

    @Override
    protected int getLeftYLegendStringRes() {
        // Abbreviation resource for the pressure unit returned by PressureUtils, also used as the
        // tooltip suffix.
        return OALog.PRESSURE_UNITS.getAbbreviationStringRes(
                PressureUtils.getLocalizedPressureUnit());
    }

    static class PressureYAxisFormatter implements ValueFormatter {
        /**
         * The #.## pattern keeps at most two decimals and drops trailing zeros, so 120.50 prints
         * as 120.5 and 120.0 as 120.
         */
        private static final DecimalFormat mFormatter = new DecimalFormat("#.##");
        public PressureYAxisFormatter(){
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormatter.format(value);
        }
    }

    static class PressureToolTipFormatter implements ValueFormatter {
        /**
         * Works like the axis pattern. The integer part is not capped at two digits, so 1013.25
         * prints as 1013.25.
         */
        public static final DecimalFormat FORMATTER = new DecimalFormat("##.##");

        private final String mUnitAbbreviation;

        public PressureToolTipFormatter(String unitAbbreviation){
            mUnitAbbreviation = unitAbbreviation;
        }

        @Override
        public String getFormattedValue(float value) {
            // For example, 120.5 prints as 120.5 followed by a space and the abbreviation.
            return FORMATTER.format(value) + " " + mUnitAbbreviation;
        }
    }
}
