/*
 * Shows exercise as bars on the left axis and pain as a line on the right axis of a combined
 * chart. loadData restarts both loaders. Each onCreateLoader clears its list first, so after a
 * reload onDataReceived waits for both new lists rather than pairing a new one with an old one.
 * Only log updates force a reload.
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
import com.belbevan.ui.stats.loaders.ExerciseStatsLoader;
import com.belbevan.ui.stats.loaders.PainStatsLoader;

import java.util.ArrayList;

public class ExercisePainChartFragment extends BaseCombinedChartFragment {

    private ArrayList<Entry> mPainData;
    /**
     * Exercise bars, null until delivered and set back to null whenever the exercise loader is
     * created.
     */
    private ArrayList<BarEntry> mExerciseData;

    private LoaderManager.LoaderCallbacks<ArrayList<Entry>> mPainDataListener = new LoaderManager.LoaderCallbacks<ArrayList<Entry>>() {
        @Override
        public Loader<ArrayList<Entry>> onCreateLoader(int id, Bundle args) {
            // Clearing the list here makes onDataReceived wait for the new pain list.
            mPainData = null;
            return new PainStatsLoader(getActivity(), getXValuesTimestamps());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Entry>> loader, ArrayList<Entry> data) {
            // The list is stored before the check, so the second list to arrive triggers drawing.
            mPainData = data;
            onDataReceived();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entry>> loader) {
        }
    };
    private LoaderManager.LoaderCallbacks<ArrayList<BarEntry>> mExerciseDataListener = new LoaderManager.LoaderCallbacks<ArrayList<BarEntry>>() {
        @Override
        public Loader<ArrayList<BarEntry>> onCreateLoader(int id, Bundle args) {
            // Same clearing as for pain, so a reload waits for the new exercise bars as well.
            mExerciseData = null;
            return new ExerciseStatsLoader(getActivity(), getXValuesTimestamps());
        }
        @Override
        public void onLoadFinished(Loader<ArrayList<BarEntry>> loader, ArrayList<BarEntry> data) {
            mExerciseData = data;
            onDataReceived();
        }
        @Override
        public void onLoaderReset(Loader<ArrayList<BarEntry>> loader) {
        }
    };

    public static ExercisePainChartFragment newInstance() {
        return new ExercisePainChartFragment();
    }

    @Override
    protected boolean eventForcesUpdate(String eventType) {
        // Only log updates trigger a reload here, and eventType must be non-null.
        return eventType.equals("logs_updated");
    }

    @Override
    protected ArrayList<Entry> getLineEntries() {
        return mPainData;
    }

    @Override
    protected ArrayList<BarEntry> getBarEntries() {
        return mExerciseData;
    }

    @Override
    protected int getChartBackgroundColor() {
        return R.color.stats_exercise_pain_background;
    }

    @Override
    protected int getRightYAxisColor() {
        return R.color.stats_exercise_pain_right_color;
    }

    @Override
    protected int getLineColor() {
        // The pain line uses the same color resource as the right axis, so the line and its axis
        // match.
        return R.color.stats_exercise_pain_right_color;
    }

    @Override
    protected int getLabelBackgroundColor() {
        return R.color.stats_exercise_pain_title_bg;
    }

    @Override
    protected int getTitleBackground() {
        return R.color.stats_exercise_pain_title_bg;
    }

    @Override
    protected ValueFormatter getLeftYAxisFormatter() {
        // The bars use the percentage format, and the tooltip below reuses it.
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
    protected void loadData() {
        // Ids 32 and 33. restartLoader cancels a running load with the same id and creates the
        // loader again through onCreateLoader, which clears the stored list.
        getLoaderManager().restartLoader(32, null, mExerciseDataListener);
        getLoaderManager().restartLoader(33, null, mPainDataListener);
    }

    /**
     * Called after each load finishes, and draws only when both lists are present. It is
     * synchronized so the two callbacks cannot run the check at the same time.
     */
    private synchronized void onDataReceived() {
        if (mExerciseData != null && mPainData != null) {
            onDataLoadCompleted();
        }
    }

    @Override
    protected int getTitleFirstPartStringResId() {
        return R.string.stats_title_exercise;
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
        return R.string.stats_legend_exercise;
    }
}
