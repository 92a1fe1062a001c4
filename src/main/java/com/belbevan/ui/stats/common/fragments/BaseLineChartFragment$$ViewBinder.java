/*
 * Binds the required line chart view to the fragment's chart field after the legend and title
 * bindings. On unbind, it clears that field once the parent has cleared its own fields.
 */
package com.belbevan.ui.stats.common.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.OALineChart;

public class BaseLineChartFragment$$ViewBinder<T extends BaseLineChartFragment> extends BaseBarLineChartFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.stats_linechart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.stats_linechart, "field 'mChart'");
  }

  @Override
  public void unbind(final T target) {
    super.unbind(target);

    target.mChart = null;
  }
}
