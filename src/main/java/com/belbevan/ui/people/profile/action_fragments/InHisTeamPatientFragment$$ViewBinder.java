/*
 * Binds InHisTeamPatientFragment's invite button as a field and routes debounced clicks on the
 * send-message view to onSendMessageClicked. Both views are required in the layout.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class InHisTeamPatientFragment$$ViewBinder<T extends com.belbevan.ui.people.profile.action_fragments.InHisTeamPatientFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_team_invite, "field 'mInvite'");
    target.mInvite = finder.castView(view, R.id.profile_team_invite, "field 'mInvite'");
    view = finder.findRequiredView(source, R.id.profile_team_send_message, "method 'onSendMessageClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendMessageClicked();
      }
    });
  }

  /**
   * Only mInvite is stored; the send-message view is reached through its listener alone.
   */
  @Override public void unbind(T target) {
    target.mInvite = null;
  }
}
