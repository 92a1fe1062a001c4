/*
 * Binds the required title TextView to the fragment's title field and clears it on unbind, and the
 * bar and line chart binder calls this first through super.
 */
package com.belbevan.ui.stats.common.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class BaseTitledStatsFragment$$ViewBinder<T extends BaseTitledStatsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = (View) finder.findRequiredView(source, R.id.stats_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.stats_title, "field 'mTitle'");
  }

  @Override
  public void unbind(final T target) {

    target.mTitle = null;
  }
}
