/*
 * Base screen for a greeting overlay that removes itself after a delay. Each resume creates a
 * Handler on the main looper and schedules the removal runnable six seconds out; a pause cancels
 * it, and a tap on the tip reschedules it with no delay. The runnable removes the fragment with an
 * exit animation. When shouldDisplayAdherenceAfterDestruction returns true (Sundays by default),
 * it also posts ShowAdherenceOrder on the event bus once that animation has ended. Subclasses fill
 * the two bound text views and may cancel or reschedule the removal themselves.
 */
package com.belbevan.ui.greet;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseFragment;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Displays a greetings screen.
 */
public abstract class GreetFragment extends BaseFragment {

    @Bind(R.id.greetings_top_text) TextView mTopText;
    @Bind(R.id.greetings_tip) TextView mTip;

    private Handler mHandler;

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflateView(inflater, container, R.layout.fragment_greetings);
    }

    @Override public void onResume() {
        super.onResume();

        // programAutoDestruction needs this handler, so it may only be called after the first
        // onResume.
        mHandler = new Handler(getActivity().getMainLooper());
        programAutoDestruction(6000L);
    }

    @Override public void onPause() {
        super.onPause();

        cancelAutoDestruction();
    }

    @OnClick(R.id.greetings_tip) void onTipClicked() {
        // A zero delay queues the removal for the next pass of the main looper; the earlier
        // six-second post is not cancelled here.
        programAutoDestruction(0);
    }

    private final Runnable mAutoDestructionRunnable = new Runnable() {
        @Override public void run() {
            // This check skips the removal once the fragment is detached, when getActivity would
            // return null.
            if (isAdded() && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                // commitAllowingStateLoss lets the removal go ahead even after the activity has
                // saved its state.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.none, R.anim.greetings_exit)
                        .remove(GreetFragment.this)
                        .commitAllowingStateLoss();

                if (shouldDisplayAdherenceAfterDestruction()) {
                    // For example, with a 300 ms animation duration the event is posted 350 ms
                    // after the removal is committed.
                    int exitTransitionDuration = getResources().getInteger(R.integer.greetings_anim_duration);
                    // display adherence 50 milliseconds after the exit transition has finished
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            EventBus.getDefault().post(new ShowAdherenceOrder());
                        }
                    }, exitTransitionDuration + 50);
                }
            }
        }
    };

    protected void programAutoDestruction(long millisecondsUntilDestruction) {
        mHandler.postDelayed(mAutoDestructionRunnable, millisecondsUntilDestruction);
    }

    protected void cancelAutoDestruction() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoDestructionRunnable);
        }
    }

    protected boolean shouldDisplayAdherenceAfterDestruction() {
        // Joda-Time numbers weekdays from Monday=1 to Sunday=7, so this is true only on Sundays in
        // the device's default time zone.
        return DateTime.now().getDayOfWeek() == DateTimeConstants.SUNDAY;
    }

    /**
     * Empty marker event; subscribers react to its type alone.
     */
    public static class ShowAdherenceOrder {

    }
}
