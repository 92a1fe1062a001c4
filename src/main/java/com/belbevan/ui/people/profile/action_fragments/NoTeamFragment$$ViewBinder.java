/*
 * Binds NoTeamFragment's invite button both as a field and as a debounced click source for
 * onInviteClicked, and routes send-message clicks to onSendMessageClicked. Both views are required
 * in the layout.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class NoTeamFragment$$ViewBinder<T extends com.belbevan.ui.people.profile.action_fragments.NoTeamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves the field and the listener, so the description string names both for
    // ButterKnife's missing-view error.
    view = finder.findRequiredView(source, R.id.profile_team_invite, "field 'mInvite' and method 'onInviteClicked'");
    target.mInvite = finder.castView(view, R.id.profile_team_invite, "field 'mInvite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onInviteClicked();
      }
    });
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
   * Only mInvite is stored; the send-message view has no field.
   */
  @Override public void unbind(T target) {
    target.mInvite = null;
  }
}
