/*
 * Builds a combined chart with adherence as bars on the left axis and pain as a line on the right
 * axis. loadData restarts two loaders. Each loader callback stores its list and calls
 * onDataReceived, and the base class draws the chart through onDataLoadCompleted only when both
 * lists are non-null. The other overrides supply the colors, strings and formatters that the base
 * class reads while it styles and fills the chart.
 */
package com.belbevan.ui.stats.combinedfragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.ui.stats.common.formatters.PercentageYAxisFormatter;
import com.belbevan.ui.stats.loaders.AdherenceStatsLoader;
import com.belbevan.ui.stats.loaders.PainStatsLoader;

import java.util.ArrayList;

public class AdherencePainChartFragment extends BaseCombinedChartFragment {

    /**
     * Pain points for the line, null until the pain loader first delivers. onCreateLoader here
     * never clears it, so after the first load, either loader finishing on its own passes the
     * check in onDataReceived.
     */
    private ArrayList<Entry> mPainData;
    private ArrayList<BarEntry> mAdherenceData;

    /**
     * Pain loader callbacks, built from the same x-value timestamps that the adherence loader
     * gets.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mPainDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            return new PainStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            // The list is stored before onDataReceived runs, so the check there sees it.
            mPainData = data;
            onDataReceived();
        }

        // Reset does nothing, so the stored list is kept.
        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
        }
    };

    /**
     * Adherence loader callbacks. Like mPainData, mAdherenceData is not cleared when its loader is
     * created again.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<BarEntry>> mAdherenceDataListener = new LoaderManager.LoaderCallbacks<ArrayList<BarEntry>>() {
        @Override
        public Loader<ArrayList<BarEntry>> onCreateLoader(int id, Bundle args) {
            return new AdherenceStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<BarEntry>> loader, ArrayList<BarEntry> data) {
            mAdherenceData = data;
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<BarEntry>> loader) {
        }
    };

    public static AdherencePainChartFragment newInstance() {
        return new AdherencePainChartFragment();
    }

    /**
     * eventType must be non-null because equals is called on it. Unlike the exercise and pressure
     * charts, medication updates also force a reload here.
     */
    @Override
    protected boolean eventForcesUpdate(final String eventType) {
        return eventType.equals("logs_updated")
                || eventType.equals("medications_updated");
    }

    @Override
    protected void loadData() {
        // restartLoader drops any load already running under the same id and calls onCreateLoader
        // again, so every loadData call fetches both lists anew.
        getLoaderManager().restartLoader(30, null, mAdherenceDataListener);
        getLoaderManager().restartLoader(31, null, mPainDataListener);
    }

    @Override
    protected int getLineColor() {
        return R.color.stats_combined_pain_circle_color;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_adherence_pain_title_bg;
    }

    @Override
    protected int getLabelBackgroundColor() {
        return R.color.stats_adherence_pain_title_bg;
    }

    @Override
    protected ArrayList<Entry> getLineEntries() {
        return mPainData;
    }

    @Override
    protected ArrayList<BarEntry> getBarEntries() {
        return mAdherenceData;
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_adherence_pain_background_color;
    }

    @Override
    protected int getRightYAxisColor() {
        return R.color.stats_pain_legend_color;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        // Returns a new formatter on each call, and the tooltip reuses it so tooltips and the left
        // axis print values the same way.
        return new PercentageYAxisFormatter();
    }

    @Override
    protected ValueFormatter getTooltipFormatter() {
        return getLeftYAxisFormatter();
    }

    @Override
    protected boolean showOnlyMinMaxLeftYAxis() {
        return true;
    }

    @Override
    protected int getTitleFirstPartStringResId() {
        return R.string.stats_adherence_pain_legend;
    }

    @Override
    protected int getTitleSecondPartId() {
        return R.string.stats_title_pain;
    }

    /**
     * Both loader callbacks call this method, and the chart is built whenever both lists are
     * present. It is synchronized on the fragment, so two calls cannot overlap.
     */
    private synchronized void onDataReceived() {
        if (mAdherenceData != null && mPainData != null) {
            onDataLoadCompleted();
        }
    }

    @Override
    protected int getRightYLegendStringRes() {
        return R.string.stats_legend_pain;
    }

    @Override
    protected int getLeftYLegendStringRes() {
        return R.string.stats_legend_adherence;
    }
}
