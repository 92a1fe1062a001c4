/*
 * Routes debounced clicks on the required remove and send-message views to InMyTeamFragment's
 * handlers. No fields are bound.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class InMyTeamFragment$$ViewBinder<T extends com.belbevan.ui.people.profile.action_fragments.InMyTeamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_team_remove, "method 'onRemoveClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRemoveClicked();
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
   * Nothing to clear, because bind stores no view references on the target.
   */
  @Override public void unbind(T target) {
  }
}
