/*
 * Greets the user by name with a formula string from GreetUtils and shows one tip with an icon
 * chosen by its category. The tip is saved in the instance state, so recreation shows the same
 * tip. Tapping the top text replaces it with a child GreetReportMoodFragment and restarts the
 * parent's six-second removal timer, giving the user a fresh delay to answer. After recreation the
 * child fragment manager may still hold that child, and in that case the top text is hidden again.
 */
package com.belbevan.ui.greet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.greendao.GreetingsTip;
import com.belbevan.utils.AccountUtils;
import com.belbevan.utils.GreetUtils;

/**
 * Displays a greetings screen with an option to report current mood and a random tip.
 */
public class HowAreYouGreetFragment extends GreetFragment {

    private GreetingsTip mTipToDisplay;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring first keeps showRandomTip from drawing a new tip after, for example, a
        // rotation.
        mTipToDisplay = readPreviousTip(savedInstanceState);

        setGreetingsMessage();
        showRandomTip();
        // This runs after setGreetingsMessage has filled the top text; a restored child mood
        // fragment means the text must stay hidden.
        removeTopTextIfShowingSelectMoodFragment();
    }

    private void removeTopTextIfShowingSelectMoodFragment() {
        if (reportMoodFragmentIsDisplayed()) {
            mTopText.setVisibility(View.GONE);
        }
    }

    private boolean reportMoodFragmentIsDisplayed() {
        // This tag must match the one used in showMoodSelectorFragment.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("greetings_report_mood");
        return fragment != null;
    }

    private void setGreetingsMessage() {
        mTopText.setText(getString(R.string.greetings_how_are_you,
                getString(GreetUtils.getGreetingFormula()),
                AccountUtils.getUserNameToDisplay(getActivity())));
    }

    protected GreetingsTip readPreviousTip(Bundle savedInstanceState) {
        return savedInstanceState == null
                ? null
                : (GreetingsTip) savedInstanceState.getParcelable("extra_displayed_tip");
    }

    private void showRandomTip() {
        // A null here means no tip was saved. The random pick may also return null, and then the
        // tip view is hidden.
        if (mTipToDisplay == null) {
            mTipToDisplay = GreetUtils.getRandomTip(getActivity());
        }

        if (mTipToDisplay != null) {
            GreetingsTip.CATEGORY category = mTipToDisplay.getTipCategory();
            // A tip without a category leaves mTip unchanged and still visible.
            if (category != null) {
                mTip.setCompoundDrawablesWithIntrinsicBounds(getDrawableForTipCategory(category), 0, 0, 0);
                mTip.setText(mTipToDisplay.getLocalizedTip());
            }
        } else {
            mTip.setVisibility(View.GONE);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null tip is saved, so if none was saved, readPreviousTip returns null and a
        // new tip is drawn.
        if (mTipToDisplay != null) {
            outState.putParcelable("extra_displayed_tip", mTipToDisplay);
        }
    }

    @OnClick(R.id.greetings_top_text) void onSelectMood() {
        logAnalyticsEvent("Mood");

        // Cancelling before rescheduling leaves a single pending removal, six seconds after the
        // tap rather than after resume.
        cancelAutoDestruction();

        showMoodSelectorFragment();

        programAutoDestruction(6000L);
    }

    private void showMoodSelectorFragment() {
        // The top text is hidden immediately so it does not show next to the mood choices.
        mTopText.setVisibility(View.GONE);

        // Using replace on the container keeps at most one mood fragment there, under the tag that
        // reportMoodFragmentIsDisplayed looks for.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.greetings_how_are_you_container, new GreetReportMoodFragment(), "greetings_report_mood")
                .commit();
    }

    private int getDrawableForTipCategory(GreetingsTip.CATEGORY category) {
        int drawableRes;
        switch (category) {
            case WEIGHT:
                drawableRes = R.drawable.ic_tip_weight;
                break;
            case EXERCISE:
                drawableRes = R.drawable.ic_tip_exercise;
                break;
            case MOOD:
                drawableRes = R.drawable.ic_tip_mood;
                break;
            case SYMPTOM:
                drawableRes = R.drawable.ic_tip_symptom;
                break;
            // Any category not listed above uses the therapy icon.
            default:
                drawableRes = R.drawable.ic_tip_therapy;
        }
        return drawableRes;
    }

    /**
     * Sends the event with a fixed "Greetings" second argument, matching GreetReportMoodFragment.
     */
    private void logAnalyticsEvent(String event) {
        logAnalyticsEvent(event, "Greetings");
    }

}
