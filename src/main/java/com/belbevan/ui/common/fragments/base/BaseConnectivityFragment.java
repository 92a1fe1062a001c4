/*
 * Reports network availability changes while the fragment is resumed. onResume records the current
 * availability and registers a connectivity broadcast receiver, and onPause unregisters it. The
 * receiver calls onNetworkStateChanged only when availability differs from the last recorded
 * value.
 */
package com.belbevan.ui.common.fragments.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belbevan.utils.Connectivity;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public abstract class BaseConnectivityFragment extends BaseFragment {

    @Inject
    Connectivity mConnectivity;

    /**
     * Null until a value is first recorded; a broadcast that arrives while it is null only records
     * the state.
     */
    private Boolean mPreviousConnectivityState = null;
    private IntentFilter mConnectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    protected boolean isNetworkAvailable() {
        // Injects lazily through the application, which is cast to Injectator.
        if (mConnectivity == null) {
            ((Injectator) getActivity().getApplication()).inject(this);
        }
        return mConnectivity.isNetworkAvailable(getActivity());
    }

    protected abstract void onNetworkStateChanged();

    @Override
    public void onResume() {
        super.onResume();
        // Recording the state before registering gives a baseline, so a connectivity broadcast
        // delivered at registration triggers the callback only if availability really changed.
        mPreviousConnectivityState = isNetworkAvailable();
        getActivity().registerReceiver(mConnectivityBroadcastReceiver, mConnectivityIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mConnectivityBroadcastReceiver);
    }

    private BroadcastReceiver mConnectivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean newState = isNetworkAvailable();
            if (mPreviousConnectivityState != null) {
                // Comparing the Boolean with a boolean unboxes it, so values are compared rather
                // than object identity.
                if (mPreviousConnectivityState != newState) {
                    onNetworkStateChanged();
                }
            }
            mPreviousConnectivityState = newState;
        }
    };
}
