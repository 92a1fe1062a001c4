/*
 * Hosts the adherence and exercise pie fragments as children in one container view. The container
 * itself loads no data and reacts to no events, while each child runs its own loader. After the
 * view is created, the children are added only when neither tag is found in the child fragment
 * manager.
 */
package com.belbevan.ui.stats.piefragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.R;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;

public class PieChartFragmentsContainer extends BaseStatsFragment {
    public static PieChartFragmentsContainer newInstance() {
        return new PieChartFragmentsContainer();
    }

    @Override
    protected boolean eventForcesUpdate(String event) {
        return false;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_piecharts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager restores its fragments with their tags after a configuration
        // change, so this check stops a second copy of each chart from being added.
        if ( fragmentsDontExist()) {
            addFragments();
        }
    }

    private void addFragments() {
        android.support.v4.app.FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // These tags must match those in fragmentsDontExist exactly, or the children would be
        // added again on every view creation.
        ft.add(R.id.stats_piechart_container, AdherencePieChartFragment.newInstance(), "aadherence_piechart_tag")
                .add(R.id.stats_piechart_container, ExercisePieChartFragment.newInstance(), "exercise_piechart_tag")
                .commit();
    }

    protected boolean fragmentsDontExist() {
        // True only when both tags are missing; if just one child exists, neither is added.
        return findFragmentByTag("aadherence_piechart_tag") == null && findFragmentByTag("exercise_piechart_tag") == null;
    }

    /**
     * Finds fragment with specific tag.
     * @param tag - tag used to add the fragments.
     */
    private Fragment findFragmentByTag(String tag) {
        // Searches the child fragment manager, not the activity's, because the pies were added
        // there.
        return getChildFragmentManager().findFragmentByTag(tag);
    }
}
