/*
 * Extends the request binder: super.bind first binds the text and both buttons, then the required
 * send-message view gets a debounced listener.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class ProTeamRequestSentFragment$$ViewBinder<T extends com.belbevan.ui.people.profile.action_fragments.ProTeamRequestSentFragment> extends BaseProTeamRequest$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.profile_team_send_message, "method 'onSendMessageClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendMessageClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    // No extra fields to clear, so this delegates entirely to the base unbind.
    super.unbind(target);
  }
}
