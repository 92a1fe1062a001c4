/*
 * Routes debounced clicks to ProTeamFragment's handlers. The send-PDF view is optional and gets a
 * listener only when present, while the remove and send-message views are required.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class ProTeamFragment$$ViewBinder<T extends com.belbevan.ui.people.profile.action_fragments.ProTeamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.profile_send_pdf, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSendPDF();
        }
      });
    }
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
   * Nothing to clear, because no view is stored on the target.
   */
  @Override public void unbind(T target) {
  }
}
