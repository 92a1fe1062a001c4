/*
 * Wires ProfileAvatarFragment's avatar image and description text fields to the views with those
 * ids. Both lookups are required, so ButterKnife fails binding if either id is absent from the
 * inflated view.
 */
package com.belbevan.ui.people.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;

public class ProfileAvatarFragment$$ViewBinder<T extends com.belbevan.ui.people.profile.ProfileAvatarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_image, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar_image, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.avatar_text, "field 'mTextContainer'");
    target.mTextContainer = finder.castView(view, R.id.avatar_text, "field 'mTextContainer'");
  }

  /**
   * Drops both view references so the fragment holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mTextContainer = null;
  }
}
