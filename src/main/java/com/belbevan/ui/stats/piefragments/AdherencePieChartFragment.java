/*
 * Shows the adherence pie chart. It gives the base pie fragment the chart view id, loader id 20
 * and a loader that builds an AdherencePresenter on a background thread. It asks for a reload when
 * a medication, log or planned-dose update event arrives.
 */
package com.belbevan.ui.stats.piefragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.belbevan.R;
import com.belbevan.ui.stats.common.fragments.BasePieChartFragment;
import com.belbevan.ui.stats.presenters.AdherencePresenter;

public class AdherencePieChartFragment extends BasePieChartFragment<AdherencePresenter> {

    public static Fragment newInstance() {
        Fragment fm = new AdherencePieChartFragment();
        return fm;
    }

    @Override
    protected int getPieChartUniqueId() {
        return R.id.stats_adherence_chart;
    }

    @Override
    protected int getLoaderId() {
        // Differs from the 21 used by the exercise pie, which sits in the same container.
        return 20;
    }


    @Override
    protected Loader<AdherencePresenter> createLoader() {
        return new AdherencePresenterLoader(getActivity());
    }

    @Override
    protected boolean eventForcesUpdate(String event) {
        // Calls equals on event, so event must not be null.
        return event.equals("medications_updated") || event.equals("logs_updated") || event.equals("planned_doses_updated");
    }

    /**
     * Being a static nested class, it keeps no implicit reference to the fragment and gets its
     * context from getActivity.
     */
    static class AdherencePresenterLoader extends AsyncTaskLoader<AdherencePresenter> {
        public AdherencePresenterLoader(Context context) {
            super(context);
        }

        @Override
        public AdherencePresenter loadInBackground() {
            return new AdherencePresenter(getContext());
        }

        @Override
        protected void onStartLoading() {
            // Loads on every start and keeps no cached result, so each start builds a new
            // presenter.
            forceLoad();
        }
    }
}
