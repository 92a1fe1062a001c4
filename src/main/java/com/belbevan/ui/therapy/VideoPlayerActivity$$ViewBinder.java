/*
 * Binds the player's VideoView and progress bar on top of the views the base activity binder
 * handles. super.bind runs first and super.unbind also runs first, so inherited views are handled
 * before these two.
 */
package com.belbevan.ui.therapy;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

public class VideoPlayerActivity$$ViewBinder<T extends VideoPlayerActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.video_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.video_progressbar, "field 'mProgressBar'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mVideoView = null;
    target.mProgressBar = null;
  }
}
