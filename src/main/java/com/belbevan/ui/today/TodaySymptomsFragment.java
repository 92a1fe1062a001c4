/*
 * Shows the maximum pain value on the today screen. MaxPainLoader supplies an Integer, and the
 * result either hides the right box with an empty summary or shows the value there. A tap opens
 * BodyActivity, and a logs_updated event reloads the box.
 */
package com.belbevan.ui.today;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.belbevan.R;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.pain.loaders.MaxPainLoader;

public class TodaySymptomsFragment extends BaseTodayBoxFragment implements LoaderManager.LoaderCallbacks<Integer>{


    public static TodaySymptomsFragment newInstance() {
        TodaySymptomsFragment fragment = new TodaySymptomsFragment();
        return fragment;
    }

    @Override
    protected int getBoxId() {
        return R.id.today_symptoms_box;
    }

    @Override
    protected int getBoxTitle() {
        return R.string.today_symptoms_title;
    }

    @Override
    protected int getBoxImageResource() {
        return R.drawable.ic_symptom_circle_pressed;
    }

    @Override
    protected int getTextColor() {
        return R.color.symptom_pressed;
    }

    @Override
    protected int getBoxBackgroundColor() {
        return R.color.symptom;
    }

    @Override
    protected void onClick() {
        logAnalyticsEvent("Symptoms box", "Action");
        startActivity(new Intent(getActivity(), BodyActivity.class));
    }

    @Override
    protected void loadData() {
        // restartLoader discards the previous load, so each reload queries again.
        getLoaderManager().restartLoader(12, null, this);
    }

    @Override
    protected boolean eventForcesReload(String event) {
        return event.equals("logs_updated");
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        return new MaxPainLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        onMaxPainReceived(data);
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }

    private void onMaxPainReceived(Integer maxPain) {
        // Null means there is no value to show; otherwise the number is shown as text, 7 becoming
        // "7".
        if (maxPain == null) {
            hideRightBox();
            setSummary(getString(R.string.today_symptoms_empty_summary));
        } else {
            showRightBox();
            setSummary(getString(R.string.today_symptoms_max_pain_summary));
            setRightMainText(maxPain.toString());
        }
    }
}
