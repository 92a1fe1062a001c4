/*
 * Binds BaseProTeamRequest's message text and left button, which are required, and the right
 * button, which is optional. Each button's clicks go through a debouncing listener to the
 * fragment's onLeftRequest or onRight method.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class BaseProTeamRequest$$ViewBinder<T extends com.belbevan.ui.people.profile.action_fragments.BaseProTeamRequest> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.team_request_text, "field 'mRequestText'");
    target.mRequestText = finder.castView(view, R.id.team_request_text, "field 'mRequestText'");
    view = finder.findRequiredView(source, R.id.team_request_left, "field 'mLeftButton' and method 'onLeftRequest'");
    target.mLeftButton = finder.castView(view, R.id.team_request_left, "field 'mLeftButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLeftRequest();
      }
    });
    // A missing right view yields a null mRightButton and no listener, which BaseProTeamRequest
    // checks before setting its label.
    view = finder.findOptionalView(source, R.id.team_request_right, null);
    target.mRightButton = finder.castView(view, R.id.team_request_right, "field 'mRightButton'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRight();
        }
      });
    }
  }

  /**
   * Clears all three fields, including a right button that may already be null.
   */
  @Override public void unbind(T target) {
    target.mRequestText = null;
    target.mLeftButton = null;
    target.mRightButton = null;
  }
}
