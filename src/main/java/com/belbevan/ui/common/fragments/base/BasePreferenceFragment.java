/*
 * Base preference screen that sends analytics events through the application's default tracker, so
 * the fragment must be attached to an activity when logging.
 */
package com.belbevan.ui.common.fragments.base;

import android.preference.PreferenceFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belbevan.BaseOAApplication;

public abstract class BasePreferenceFragment extends PreferenceFragment {

    private Tracker getAnalyticsTracker() {
        return ((BaseOAApplication) getActivity().getApplication()).getDefaultTracker();
    }

    protected final void logAnalyticsEvent(String event, String category) {
        Tracker tracker = getAnalyticsTracker();
        // The event name goes in as the action, under the given category.
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(event).build());
    }

}
