/*
 * Base for stats fragments that listen on the default EventBus. They register once they are both
 * visible and resumed, and they reload through loadData when a String event makes
 * eventForcesUpdate return true. The root view is made focusable.
 */
package com.belbevan.ui.stats.common.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.ui.common.fragments.base.BaseFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public abstract class BaseStatsFragment extends BaseFragment {

    /**
     * Counts the days from the same date one month earlier up to today, which gives 28 to 31
     * depending on the month, fixed once at class load.
     */
    public static final int DEFAULT_PERIOD_IN_DAYS = Days.daysBetween(LocalDate.now().minusMonths(1), LocalDate.now()).getDays();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint may come before or after onResume, so each one checks the other
        // condition and registration happens at whichever comes last.
        if (isVisibleToUser && isResumed()) {
            registerEventBus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            registerEventBus();
        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        View view = super.inflateView(inflater, container, layoutResId);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        return view;
    }

    protected abstract void loadData();

    protected abstract boolean eventForcesUpdate(String event);

    /**
     * Called on the main thread for each String posted to the bus while the fragment is
     * registered.
     */
    public void onEventMainThread(String event) {
        if (eventForcesUpdate(event)) {
            loadData();
        }
    }

    @Override
    protected final void registerEventBus() {
        try {
            // The check avoids registering twice, since both visibility paths can reach this.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ex) {
            // registration failures are ignored
        }
    }

    @Override
    protected boolean delegateEventBusHandleToParent() {
        return false;
    }

}
