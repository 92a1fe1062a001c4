/*
 * Builds a combined chart that shows therapy as bars on the left axis and pain as a line on the
 * right axis, both keyed to the base class's x timestamps. loadData restarts two loaders, and each
 * one clears its field in onCreateLoader. Each then stores its result in onLoadFinished and calls
 * onDataReceived, which hands off to onDataLoadCompleted only once both fields are set. The base
 * class then reads the lists through getBarEntries and getLineEntries, while the other overrides
 * supply colours, titles, legends and formatters.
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
import com.belbevan.ui.stats.loaders.PainStatsLoader;
import com.belbevan.ui.stats.loaders.TherapyStatsLoader;

import java.util.ArrayList;

public class TherapyPainChartFragment extends BaseCombinedChartFragment {

    public static TherapyPainChartFragment newInstance() {
        return new TherapyPainChartFragment();
    }

    private ArrayList<Entry> mPainData;
    private ArrayList<BarEntry> mTherapyData;

    @Override
    protected boolean eventForcesUpdate(String event) {
        // Only the "logs_updated" event forces a reload, and any other string returns false. A
        // null event throws, because equals is called on it.
        return event.equals("logs_updated");
    }

    @Override
    protected ArrayList<Entry> getLineEntries() {
        return mPainData;
    }

    @Override
    protected ArrayList<BarEntry> getBarEntries() {
        return mTherapyData;
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_therapy_pain_background;
    }


    @Override
    protected int getRightYAxisColor() {
        return R.color.stats_therapy_pain_right_color;
    }

    @Override
    protected int getLineColor() {
        // The line shares the right Y axis colour, which ties the pain series visually to that
        // axis and to its pain legend.
        return R.color.stats_therapy_pain_right_color;
    }

    @Override
    protected int getLabelBackgroundColor() {
        return R.color.stats_therapy_pain_title_bg;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_therapy_pain_title_bg;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        return new PercentageYAxisFormatter();
    }

    @Override
    protected ValueFormatter getTooltipFormatter() {
        // Tooltips reuse the percentage formatter, so bar values read the same as the left axis
        // labels.
        return getLeftYAxisFormatter();
    }

    @Override
    protected boolean showOnlyMinMaxLeftYAxis() {
        return true;
    }

    @Override
    protected void loadData() {
        // Separate ids 40 and 41 keep the two loaders apart. restartLoader replaces any earlier
        // loader with that id, so onCreateLoader runs again for each one.
        getLoaderManager().restartLoader(40, null, mTherapyDataListener);
        getLoaderManager().restartLoader(41, null, mPainDataListener);
    }

    /**
     * Synchronized so the check and the completion run as one step. Example: therapy arrives first
     * while pain is still null, so nothing happens; when pain arrives both are set and
     * onDataLoadCompleted runs. If a loader delivers null, completion is never reached.
     */
    private synchronized void onDataReceived() {
        if(mTherapyData != null && mPainData != null) {
            onDataLoadCompleted();
        }
    }

    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mPainDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            // Cleared here so a reload cannot complete with this series' old list while the new
            // one is still pending.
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

    private LoaderManager.LoaderCallbacks<ArrayList<BarEntry>> mTherapyDataListener = new LoaderManager.LoaderCallbacks<ArrayList<BarEntry>>() {
        @Override
        public Loader<ArrayList<BarEntry>> onCreateLoader(int id, Bundle args) {
            // Same reset as for pain, so onDataReceived waits until the fresh therapy result
            // arrives.
            mTherapyData = null;
            return new TherapyStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<BarEntry>> loader, ArrayList<BarEntry> data) {
            mTherapyData = data;
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<BarEntry>> loader) {

        }
    };

    @Override
    protected int getTitleFirstPartStringResId() {
        return R.string.stats_title_therapy;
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
        return R.string.stats_legend_therapy;
    }
}
