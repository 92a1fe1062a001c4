/*
 * Binds the required pie chart view to the fragment's pie chart field and clears it on unbind, and
 * it has no parent binder to chain to.
 */
package com.belbevan.ui.stats.common.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.OAPieChart;

public class BasePieChartFragment$$ViewBinder<T extends BasePieChartFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = (View) finder.findRequiredView(source, R.id.stats_base_piechart, "field 'mPieChart'");
    target.mPieChart = finder.castView(view, R.id.stats_base_piechart, "field 'mPieChart'");
  }

  @Override
  public void unbind(final T target) {

    target.mPieChart = null;
  }
}
