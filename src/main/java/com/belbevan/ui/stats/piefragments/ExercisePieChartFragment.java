/*
 * Shows the exercise pie chart. It gives the base pie fragment the chart view id, loader id 21 and
 * a loader that builds an ExercisePresenter on a background thread. Only the log update event asks
 * for a reload.
 */
package com.belbevan.ui.stats.piefragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.belbevan.R;
import com.belbevan.ui.stats.common.fragments.BasePieChartFragment;
import com.belbevan.ui.stats.presenters.ExercisePresenter;

public class ExercisePieChartFragment extends BasePieChartFragment<ExercisePresenter> {

    public static Fragment newInstance() {
        Fragment fm = new ExercisePieChartFragment();
        return fm;
    }

    @Override
    protected int getPieChartUniqueId() {
        return R.id.stats_exercise_chart;
    }

    @Override
    protected int getLoaderId() {
        return 21;
    }

    @Override
    protected boolean eventForcesUpdate(String event) {
        // Calls equals on event, so a null event would throw.
        return event.equals("logs_updated");
    }

    @Override
    protected Loader<ExercisePresenter> createLoader() {
        return new ExerciseLoader(getActivity());
    }

    /**
     * Static, so it holds no implicit reference to the fragment; its context comes from
     * getActivity.
     */
    static class ExerciseLoader extends AsyncTaskLoader<ExercisePresenter> {
        public ExerciseLoader(Context context) {
            super(context);
        }

        @Override
        public ExercisePresenter loadInBackground() {
            return new ExercisePresenter(getContext());
        }

        @Override
        protected void onStartLoading() {
            // Forces a load on every start, with no cached result reused.
            forceLoad();
        }
    }
}
