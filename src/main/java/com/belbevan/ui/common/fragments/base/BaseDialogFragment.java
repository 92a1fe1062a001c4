package com.belbevan.ui.common.fragments.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.belbevan.BaseOAApplication;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base for the app's support dialogs: inflation with ButterKnife binding, analytics, EventBus
 * registration while the dialog's views exist, and a DialogFragmentDismissedEvent each time the
 * user's dialog closes, whether dismissed or cancelled.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Posted on the default EventBus when a dialog is dismissed or cancelled.
     */
    public static class DialogFragmentDismissedEvent {
    }

    /**
     * The container is often null, for views built in onCreateDialog.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
        View view = inflater.inflate(layoutResId, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException exception) {
            // Dialogs without onEvent methods are not subscribers.
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Cancelling ends here too. The dialog's dismiss callback arrives after the fragment is
     * detached when its activity is destroyed, for example on rotation; that is no dismissal, so
     * nothing is posted then.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isAdded()) {
            EventBus.getDefault().post(new DialogFragmentDismissedEvent());
        }
    }

    protected final void logAnalyticsEvent(String action, String category) {
        ((BaseOAApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
