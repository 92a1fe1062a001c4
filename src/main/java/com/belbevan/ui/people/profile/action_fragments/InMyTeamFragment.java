/*
 * Action panel for a user already in my team, offering removal from the team and sending a
 * message. Removal is gated on connectivity by BaseActionsFragment, while sending a message is
 * not.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.belbevan.R;

public class InMyTeamFragment extends BaseActionsFragment {
    public static Fragment newInstance() {
        Fragment f = new InMyTeamFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_profile_in_my_team);
    }

    @OnClick(R.id.profile_team_remove)
    void onRemoveClicked() {
        removeTeam();
    }

    @OnClick(R.id.profile_team_send_message)
    void onSendMessageClicked() {
        sendMessage();
    }
}
