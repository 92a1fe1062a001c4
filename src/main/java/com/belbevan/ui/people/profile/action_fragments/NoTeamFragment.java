/*
 * Action panel for a user with no team relation, offering an invite and sending a message. The
 * factory used decides whether the invite button is visible: the patient variant hides it and the
 * pro variant shows it. The choice travels in the arguments, which onViewCreated reads.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;

public class NoTeamFragment extends BaseActionsFragment {
    @Bind(R.id.profile_team_invite) Button mInvite;
    private static final String EXTRA_HIDE_INVITE = "extra_hide_invite";

    /**
     * Sets the hide flag to true, so only send message remains visible.
     */
    public static Fragment newPatientInstance() {
        NoTeamFragment f = new NoTeamFragment();
        f.setArguments(createArguments(true));
        return f;
    }

    /**
     * Sets the hide flag to false, so the invite button stays visible.
     */
    public static Fragment newProInstance() {
        NoTeamFragment f = new NoTeamFragment();
        f.setArguments(createArguments(false));
        return f;
    }

    private static Bundle createArguments(boolean hideInvite) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_HIDE_INVITE, hideInvite);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_profile_in_his_team);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments from one of the factories; a missing key reads as false and leaves
        // the invite button visible.
        Bundle extras = getArguments();
        mInvite.setVisibility(extras.getBoolean(EXTRA_HIDE_INVITE) ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.profile_team_invite)
    void onInviteClicked() {
        // Posts OFFER_MY_TEAM only when the network is available.
        inviteToMyTeam();
    }

    @OnClick(R.id.profile_team_send_message)
    void onSendMessageClicked() {
        sendMessage();
    }
}
