/*
 * Shows the user's adherence for the past week as a percentage in the top line, and picks one of
 * three tips from that value. setAdherenceLine must run before showAdherenceTip, because it
 * computes and stores mWeekAdherence, which the tip choice reads. Tapping the top line opens the
 * stats tab: inside the diary screen it switches tabs in place, and elsewhere it restarts the
 * diary screen. The parent is never asked to post the adherence event after removal.
 */
package com.belbevan.ui.greet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.planned_dose.AdherenceManager;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.common.ITabScreen;
import com.belbevan.ui.stats.StatsFragment;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

/**
 * Displays adherence for latest week and tips to improve it.
 */
public class AdherenceGreetFragment extends GreetFragment {

    /**
     * DecimalFormat scales the fraction by 100 and keeps at most one decimal, so 0.857 becomes
     * 85.7% and 0.8 becomes 80%.
     */
    public static final DecimalFormat ADHERENCE_FORMAT = new DecimalFormat("#.#%");

    private double mWeekAdherence;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setAdherenceLine();
        showAdherenceTip();
    }

    protected void setAdherenceLine() {
        // The window starts at midnight on the same weekday last week and ends now. That covers
        // seven full days plus today so far.
        long startLastWeek = DateTime.now().withTimeAtStartOfDay().minusWeeks(1).getMillis();
        long endDate = DateTime.now().getMillis();
        mWeekAdherence = AdherenceManager.calculateAdherence(getActivity(), startLastWeek, endDate);

        mTopText.setText(getString(R.string.greetings_adherence, ADHERENCE_FORMAT.format(mWeekAdherence)));
        mTopText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dose_circle, 0, 0, 0);
    }

    private void showAdherenceTip() {
        int tipStringId;
        // Both thresholds are inclusive: 0.85 gives the high tip, 0.7 gives the mid tip, and 0.69
        // gives the low tip.
        if (mWeekAdherence >= 0.85) {
            tipStringId = R.string.greetings_adherence_tip_high;
        } else if (mWeekAdherence >= 0.7) {
            tipStringId = R.string.greetings_adherence_tip_mid;
        } else {
            tipStringId = R.string.greetings_adherence_tip_low;
        }
        mTip.setText(tipStringId);
        mTip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tip_dose, 0, 0, 0);
    }

    /**
     * Returning false keeps GreetFragment from posting ShowAdherenceOrder after removal, even on
     * Sundays.
     */
    @Override protected boolean shouldDisplayAdherenceAfterDestruction() {
        return false;
    }

    @OnClick(R.id.greetings_top_text) void onTopLineClicked() {
        showAdherenceStats();
    }

    private void showAdherenceStats() {
        // Inside the diary screen the tab is switched directly; the cast to ITabScreen relies on
        // DiaryActivity implementing it.
        if (getActivity() instanceof DiaryActivity) {
            ((ITabScreen) getActivity()).switchTab(2, 2);
        } else {
            // The sticky post is kept by EventBus, so the stats screen of the new activity can
            // still receive the scroll order after it subscribes.
            EventBus.getDefault().postSticky(new StatsFragment.StatsScrollOrder(2));

            Intent intent = new Intent(getActivity(), DiaryActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task, so the diary starts as
            // its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("extra_initial_tab", 2);

            startActivity(intent);
            // Only hosts that implement ITabScreen are finished explicitly after the diary is
            // started.
            if (getActivity() instanceof ITabScreen) {
                getActivity().finish();
            }
        }
    }

}
