package com.belbevan.ui.common.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belbevan.BaseOAApplication;
import com.belbevan.ui.common.OABaseActivity;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base for the app's support fragments: view inflation with ButterKnife binding, the host's
 * SpiceManager, analytics, and EventBus registration from view creation until the view is
 * destroyed. Registration is kept while the fragment is stopped, so a fragment covered by another
 * activity still receives the events posted for it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Inflates with the container as parent, so the root view gets its layout params, and binds
     * this fragment's views.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        View view = inflater.inflate(layoutResId, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and onViewCreated, so handlers find the views bound. Fragments
        // that return false register themselves, for example when they become visible.
        if (delegateEventBusHandleToParent()) {
            registerEventBus();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before unbinding, because subclasses unregister views they hold.
        unregisterEventBus();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * True lets this base class register the fragment when its view is created.
     */
    protected boolean delegateEventBusHandleToParent() {
        return true;
    }

    protected void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException exception) {
            // EventBus 2 throws for a class without onEvent methods; such a fragment simply
            // receives nothing.
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The host must be an OABaseActivity. The manager is started on demand.
     */
    public SpiceManager getSpiceManager() {
        return ((OABaseActivity) getActivity()).getSpiceManager();
    }

    private Tracker getAnalyticsTracker() {
        return ((BaseOAApplication) getActivity().getApplication()).getDefaultTracker();
    }

    protected final void logAnalyticsEvent(String action, String category) {
        getAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Sends a screen view under the given name. Later events carry that screen name too.
     */
    protected final void logToAnalytics(String screenName) {
        Tracker tracker = getAnalyticsTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
