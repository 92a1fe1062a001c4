/*
 * Blood pressure line chart built on the base line-chart fragment. Two loaders fetch systolic and
 * diastolic entries for the base class's timestamps. Whichever finishes second builds the chart:
 * both series, plus four dashed reference lines at fixed thresholds on the left axis, which is
 * pinned to 0–200. A marker then shows both readings for the touched x index. The right axis is
 * disabled.
 */
package com.belbevan.ui.stats.linechartfragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.ui.stats.common.datasets.OALineDataSet;
import com.belbevan.ui.stats.common.formatters.IntegerYAxisFormatter;
import com.belbevan.ui.stats.common.fragments.BaseLineChartFragment;
import com.belbevan.ui.stats.common.markeviews.OAMarkerView;
import com.belbevan.ui.stats.loaders.BloodDiastolicStatsLoader;
import com.belbevan.ui.stats.loaders.BloodSystolicStatsLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BloodChartFragment extends BaseLineChartFragment {

    public static BloodChartFragment newInstance() {
        return new BloodChartFragment();
    }

    @Override
    protected void styleChart() {
        super.styleChart();

        getChart().getAxisRight().setEnabled(false);
    }

    @Override
    protected void styleYLeftAxis() {
        super.styleYLeftAxis();

        // A fixed 0–200 range keeps the 60–120 reference lines in view and stops the scale from
        // shifting between loads.
        getChart().getAxisLeft().setAxisMaxValue(200f);
        getChart().getAxisLeft().setAxisMinValue(0f);
    }

    @Override
    protected int getLabelBackgroundColor() {
        return getTitleBackground();
    }

    @Override
    protected int getTitleFirstPartStringResId() {
        return 0;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        return new IntegerYAxisFormatter();
    }

    @Override
    protected boolean showOnlyMinMaxLeftYAxis() {
        return false;
    }

    @Override
    protected int getRightYAxisColor() {
        return 0;
    }

    @Override
    protected CharSequence getTitle() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.blood_pressure));
        ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(), 0);

        return ssb;
    }

    @Override
    protected int getLeftYLegendStringRes() {
        return R.string.blood_pressure;
    }

    @Override
    protected int getRightYLegendTextColor() {
        return 0;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_blood_title_bg;
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_blood_background;
    }

    /**
     * Clearing the old result when the loader is created makes onDataReceived wait for a fresh
     * systolic list after each restart.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mSystolicDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            mSystolicData = null;
            return new BloodSystolicStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            mSystolicData = data;
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
        }
    };

    /**
     * Same pattern as the systolic listener, for the diastolic list.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mDiastolicDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            mDiastolicData = null;
            return new BloodDiastolicStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            mDiastolicData = data;
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
        }
    };

    /**
     * Null until the matching loader delivers; each is reset to null when its loader is created.
     */
    private ArrayList<Entry> mDiastolicData;
    private ArrayList<Entry> mSystolicData;

    @Override
    protected void loadData() {
        // restartLoader replaces any existing loader with the same id, so each call reloads with
        // the current timestamps. The distinct ids 43 and 44 keep the two loaders independent.
        getLoaderManager().restartLoader(43, null, mSystolicDataListener);
        getLoaderManager().restartLoader(44, null, mDiastolicDataListener);
    }

    /**
     * Called from both onLoadFinished callbacks. Nothing happens until both lists are non-null.
     */
    private synchronized void onDataReceived() {
        if (mSystolicData != null && mDiastolicData != null) {
            final ArrayList<LineDataSet> dataSets = new ArrayList<>();
            // Data set order is diastolic, then systolic, then the four reference lines added by
            // addAsymptotes.
            dataSets.add(generateDiastolicDataSet());
            dataSets.add(generateSystolicDataSet());

            addAsymptotes(dataSets);

            final LineData data = new LineData(getXValues(), dataSets);
            getChart().setData(data);
            getChart().invalidate();
            getChart().getLegend().setEnabled(false);
            // The marker gets both raw lists, so it can show systolic and diastolic values
            // whichever line was touched. Its value text uses the chart background colour
            // resource.
            getChart().setMarkerView(new BloodMarkerView(getActivity(), mSystolicData,
                    mDiastolicData, getChartBackgroundColor(), getXValuesTimestamps(), getLeftYAxisFormatter()));
        }
    }

    private void addAsymptotes(ArrayList<LineDataSet> dataSets) {
        // Reference thresholds: systolic 90 and 120, diastolic 60 and 80, each drawn as a dashed
        // line in its series colour.
        final float systolicMax = 120;
        final float systolicMin = 90;
        final float diastolicMax = 80;
        final float diastolicMin = 60;

        dataSets.add(generatePlainDataSet(systolicMax, R.color.stats_blood_systolic_line));
        dataSets.add(generatePlainDataSet(systolicMin, R.color.stats_blood_systolic_line));
        dataSets.add(generatePlainDataSet(diastolicMax, R.color.stats_blood_diastolic_line));
        dataSets.add(generatePlainDataSet(diastolicMin, R.color.stats_blood_diastolic_line));
    }

    /**
     * Any constant value is drawn as a flat line.
     */
    private LineDataSet generatePlainDataSet(float value, int lineColor) {
        LineDataSet set = new OALineDataSet(createPlainEntryList(value), "");
        styleLineDataSet(Color.WHITE, set);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Dashes are 10 long with 10-long gaps and no phase offset.
        set.enableDashedLine(10, 10, 0);
        set.setLineWidth(1f);
        set.setColor(getResources().getColor(lineColor));

        set.setDrawCircles(false);
        set.setDrawValues(false);
        // With highlighting off, touching a reference line brings up no marker.
        set.setHighlightEnabled(false);
        return set;
    }

    private List<Entry> createPlainEntryList(float value) {
        List<Entry> entryList = new LinkedList<>();
        // One entry per timestamp index at the same value, so the line spans the whole x range;
        // with no timestamps the set is empty.
        for (int i = 0; i < getXValuesTimestamps().length; i++) {
            entryList.add(new Entry(value, i));
        }

        return entryList;
    }

    private LineDataSet generateDiastolicDataSet() {
        LineDataSet set = new OALineDataSet(mDiastolicData, "");
        styleLineDataSet(getResources().getColor(R.color.stats_blood_diastolic_line), set);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    private LineDataSet generateSystolicDataSet() {
        LineDataSet set = new OALineDataSet(mSystolicData, "");
        styleLineDataSet(getResources().getColor(R.color.stats_blood_systolic_line), set);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        return set;
    }

    @SuppressLint("ViewConstructor")
    static class BloodMarkerView extends OAMarkerView {
        /**
         * Rounds to a whole number and appends the literal unit: 120.6 prints as "121 mmHg".
         */
        private static final DecimalFormat BLOOD_FORMATTER = new DecimalFormat("# 'mmHg'");
        
        private final List<Entry> mSystolicEntries;
        private final List<Entry> mDiastolicEntries;

        public BloodMarkerView (Context context, List<Entry> systolicEntries, List<Entry> diastolicEntries, int textColorResId, long[] timestamps, ValueFormatter formatter) {
            super(context, textColorResId, timestamps, formatter);
            this.mSystolicEntries = systolicEntries;
            this.mDiastolicEntries = diastolicEntries;
        }

        @Override
        protected CharSequence formatEntryValue(Entry entry) {
            // Both values come from the stored lists by x index, not from the touched entry, so
            // the text is the same whichever series was highlighted.
            float systolicValue = getByXIndex(mSystolicEntries, entry.getXIndex());
            float diastolicValue = getByXIndex(mDiastolicEntries, entry.getXIndex());

            StringBuilder sb = new StringBuilder(getContext().getString(R.string.systolic));
            sb.append(": ");
            sb.append(BLOOD_FORMATTER.format(systolicValue));
            sb.append("\n");
            sb.append(getContext().getString(R.string.diastolic));
            sb.append(": ");
            sb.append(BLOOD_FORMATTER.format(diastolicValue));

            return sb;
        }

        /**
         * Scans the given list and returns the value of the first entry with a matching x index,
         * or 0 when none matches, which prints as "0 mmHg".
         */
        private float getByXIndex(List<Entry> mSystolicEntries, int xIndex) {
            for (int i = 0; i < mSystolicEntries.size(); i++) {
                if (mSystolicEntries.get(i).getXIndex() == xIndex) {
                    return mSystolicEntries.get(i).getVal();
                }
            }
            return 0;
        }

    }
}
