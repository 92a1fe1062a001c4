/*
 * Binds UploadAvatarFragment's avatar image and caption by id and routes taps on either one to
 * onNewAvatar, so the whole avatar block opens the picture chooser. unbind clears both view
 * references but leaves the listeners on the views.
 */
package com.belbevan.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class UploadAvatarFragment$$ViewBinder<T extends UploadAvatarFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view serves both the field and the click listener, so a missing id fails here with a
    // message that names both.
    view = finder.findRequiredView(source, R.id.avatar_image, "field 'mAvatar' and method 'onNewAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar_image, "field 'mAvatar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNewAvatar();
        }
      });
    view = finder.findRequiredView(source, R.id.avatar_text, "field 'mAvatarText' and method 'onNewAvatar'");
    target.mAvatarText = finder.castView(view, R.id.avatar_text, "field 'mAvatarText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onNewAvatar();
        }
      });
  }
  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mAvatarText = null;
  }
}
