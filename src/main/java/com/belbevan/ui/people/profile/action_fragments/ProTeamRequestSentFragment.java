/*
 * Pending team request sent to the named user. The left button withdraws it, posting the same
 * event as removal, the right "wait" button closes the screen, and a send-message button is bound
 * in addition to the base views.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.support.v4.app.Fragment;

import butterknife.OnClick;

import com.belbevan.R;

public class ProTeamRequestSentFragment extends BaseProTeamRequest {
    public static Fragment newInstance(String userName) {
        Fragment f = new ProTeamRequestSentFragment();
        addUserNameArgs(userName, (BaseProTeamRequest) f);
        return f;
    }

    @Override
    protected int getRightButtonStringResId() {
        return R.string.team_request_wait;
    }

    @Override
    protected int getLeftButtonStringResId() {
        return R.string.team_request_remove;
    }

    @Override
    protected int getTextStringResId() {
        return R.string.team_request_pending;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_profile_professional_request_sent;
    }

    @Override
    protected void onLeftClicked() {
        // Offline, this first check shows the toast and stops, so the nested checks never warn a
        // second time.
        if (connectivityAllowsActionOrWarn()) {
            removeTeamRequest();
        }
    }

    @Override
    protected void onRightClicked() {
        // Finishing the activity only leaves the screen; the pending request is untouched.
        getActivity().finish();
    }

    @OnClick(R.id.profile_team_send_message)
    void onSendMessageClicked() {
        // Not gated on connectivity.
        sendMessage();
    }
}
