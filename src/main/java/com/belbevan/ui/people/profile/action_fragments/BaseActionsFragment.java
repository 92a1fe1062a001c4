/*
 * Shared base for the profile action fragments: each action posts one
 * ProfileActivity.SOCIAL_ACTIONS value on the default EventBus for whatever subscriber handles it.
 * Every action except sendMessage first checks network availability and shows an info toast
 * instead of posting when offline.
 */
package com.belbevan.ui.people.profile.action_fragments;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseConnectivityFragment;
import com.belbevan.ui.people.profile.ProfileActivity;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseActionsFragment extends BaseConnectivityFragment {

    protected void inviteToMyTeam() {
        if (connectivityAllowsActionOrWarn()) {
            EventBus.getDefault().post(ProfileActivity.SOCIAL_ACTIONS.OFFER_MY_TEAM);
        }
    }

    protected void acceptInMyTeam() {
        if (connectivityAllowsActionOrWarn()) {
            EventBus.getDefault().post(ProfileActivity.SOCIAL_ACTIONS.ACCEPT_IN_MY_TEAM);
        }
    }

    protected void sendMessage() {
        EventBus.getDefault().post(ProfileActivity.SOCIAL_ACTIONS.SEND_MESSAGE);
    }

    protected void removeTeam() {
        if (connectivityAllowsActionOrWarn()) {
            EventBus.getDefault().post(ProfileActivity.SOCIAL_ACTIONS.REMOVE_FROM_TEAM);
        }
    }

    protected void removeTeamRequest() {
        if (connectivityAllowsActionOrWarn()) {
            // withdrawing a request posts the same event as removing from the team
            removeTeam();
        }
    }

    protected void sendPDF() {
        if (connectivityAllowsActionOrWarn()) {
            EventBus.getDefault().post(ProfileActivity.SOCIAL_ACTIONS.SEND_PDF);
        }
    }

    /**
     * Intentionally empty: connectivity is checked only at the moment an action is triggered.
     */
    @Override
    protected void onNetworkStateChanged() {

    }

    /**
     * Returns true when the network is available; otherwise shows the connectivity toast and
     * returns false, so callers just skip posting.
     */
    protected boolean connectivityAllowsActionOrWarn() {
        if (!isNetworkAvailable()) {
            showActionNeedsInternet();
            return false;
        }
        return true;
    }

    private void showActionNeedsInternet() {
        ToastUtils.showMessage(getActivity(), R.string.action_needs_connectivity, ToastUtils.ToastStyle.INFO);
    }
}
