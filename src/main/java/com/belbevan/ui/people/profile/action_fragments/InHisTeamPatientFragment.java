/*
 * Action panel that offers only sending a message. It reuses the same layout as NoTeamFragment and
 * always hides the invite button that layout contains.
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

public class InHisTeamPatientFragment extends BaseActionsFragment {
    public static Fragment newInstance() {
        Fragment f = new InHisTeamPatientFragment();
        return f;
    }

    @Bind(R.id.profile_team_invite) Button mInvite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_profile_in_his_team);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden on every creation because this screen never offers the invite action, although
        // the layout includes the button.
        mInvite.setVisibility(View.GONE);
    }

    @OnClick(R.id.profile_team_send_message)
    void onSendMessageClicked() {
        // Not gated on connectivity, unlike the team actions in BaseActionsFragment.
        sendMessage();
    }
}
