/*
 * Team request received from the named user: the left button rejects and the right button accepts.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.support.v4.app.Fragment;

import com.belbevan.R;

public class ProTeamRequestReceivedFragment extends BaseProTeamRequest {

    public static Fragment newInstance(String userName) {
        Fragment f = new ProTeamRequestReceivedFragment();
        // The cast is needed only because f is typed as Fragment.
        addUserNameArgs(userName, (BaseProTeamRequest) f);
        return f;
    }

    @Override
    protected int getRightButtonStringResId() {
        return R.string.team_request_accept;
    }

    @Override
    protected int getLeftButtonStringResId() {
        return R.string.team_request_reject;
    }

    @Override
    protected int getTextStringResId() {
        return R.string.team_request_received;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_professional_request_received;
    }

    /**
     * Rejecting posts REMOVE_FROM_TEAM, the same event used for removal.
     */
    @Override
    protected void onLeftClicked() {
        removeTeam();
    }

    @Override
    protected void onRightClicked() {
        // Posts ACCEPT_IN_MY_TEAM only when the network is available.
        acceptInMyTeam();
    }
}
