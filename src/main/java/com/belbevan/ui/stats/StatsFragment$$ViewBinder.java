/*
 * bind finds the view stats_viewpager in source and casts it into target.mViewPager;
 * findRequiredView throws if the view is missing. unbind sets the field back to null.
 */
package com.belbevan.ui.stats;

import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class StatsFragment$$ViewBinder<T extends com.belbevan.ui.stats.StatsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stats_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.stats_viewpager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
