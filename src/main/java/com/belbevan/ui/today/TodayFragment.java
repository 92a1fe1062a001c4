/*
 * Hosts the today screen's boxes. It inflates the container layout and, on first creation, adds
 * the dose, exercise, therapy, symptoms and mood box fragments as children in one transaction,
 * each under a tag so it can be found later.
 */
package com.belbevan.ui.today;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;

public class TodayFragment extends BaseSectionFragment {

    public static Fragment newInstance() {
        return new TodayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_today);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On restore the child fragment manager recreates the boxes itself; adding them again
        // would duplicate every box.
        if (savedInstanceState == null) {
            addFragments();
        }
    }

    private void addFragments() {

        // The child manager reports null while nothing has been added, so this is a second guard
        // against adding the boxes twice.
        if (getChildFragmentManager().getFragments() == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.today_fragments_container, TodayDoseFragment.newInstance(), "dose_fragment_tag")
                    .add(R.id.today_fragments_container, TodayExerciseFragment.newInstance(), "exercise_fragment_tag")
                    .add(R.id.today_fragments_container, TodayTherapyFragment.newInstance(), "therapy_fragment_tag")
                    .add(R.id.today_fragments_container, TodaySymptomsFragment.newInstance(), "symptoms_fragment_tag")
                    .add(R.id.today_fragments_container, TodayMoodFragment.newInstance(), "mood_fragment_tag")
                    .commit();
        }
    }
    @Override
    protected String getSectionName() {
        return "Today";
    }
}
