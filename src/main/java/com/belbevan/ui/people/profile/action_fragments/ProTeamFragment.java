/*
 * Action panel for a professional team member, offering to send a PDF, remove from the team and
 * send a message. PDF and removal are gated on connectivity by BaseActionsFragment, while sending
 * a message is not.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.belbevan.R;

public class ProTeamFragment extends BaseActionsFragment {
    public static Fragment newInstance() {
        Fragment f = new ProTeamFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_profile_professional_team);
    }

    /**
     * Reached only if the layout contains the send-PDF view, which the binder treats as optional.
     */
    @OnClick(R.id.profile_send_pdf)
    void onSendPDF() {
        sendPDF();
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
