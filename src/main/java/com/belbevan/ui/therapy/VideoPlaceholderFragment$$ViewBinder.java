/*
 * Binds four views from the fragment layout into the fragment's fields and sends clicks on the
 * play control to startVideo. unbind clears those fields again. findRequiredView fails with the
 * given description when an id is missing, so a layout without one of these ids fails at bind
 * time.
 */
package com.belbevan.ui.therapy;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class VideoPlaceholderFragment$$ViewBinder<T extends VideoPlaceholderFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_container, "field 'mVideoHolder'");
    target.mVideoHolder = finder.castView(view, R.id.video_container, "field 'mVideoHolder'");
    view = finder.findRequiredView(source, R.id.video_no_internet, "field 'mNoInternetTextView'");
    target.mNoInternetTextView = finder.castView(view, R.id.video_no_internet, "field 'mNoInternetTextView'");
    view = finder.findRequiredView(source, R.id.video_thumbnail, "field 'mVideoThumbnail'");
    target.mVideoThumbnail = finder.castView(view, R.id.video_thumbnail, "field 'mVideoThumbnail'");
    view = finder.findRequiredView(source, R.id.video_play, "field 'mVideoController' and method 'startVideo'");
    // The play control is stored as a plain View, so no cast is needed.
    target.mVideoController = view;
    // The debouncing listener ignores further clicks that arrive in quick succession, so
    // startVideo is not called twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startVideo();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing these fields stops the fragment from holding views after its view is gone; the
    // click listener stays attached to the old view.
    target.mVideoHolder = null;
    target.mNoInternetTextView = null;
    target.mVideoThumbnail = null;
    target.mVideoController = null;
  }
}
