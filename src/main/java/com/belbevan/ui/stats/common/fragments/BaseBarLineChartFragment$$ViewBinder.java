/*
 * Binds the left and right Y-axis legend TextViews of a bar or line chart fragment after the
 * parent binder has bound the title. On unbind, it clears them once the parent has cleared its own
 * field.
 */
package com.belbevan.ui.stats.common.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class BaseBarLineChartFragment$$ViewBinder<T extends BaseBarLineChartFragment> extends BaseTitledStatsFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the view, and the quoted field name is
    // used in that failure message.
    view = (View) finder.findRequiredView(source, R.id.stats_legend_left, "field 'mLeftYLegend'");
    target.mLeftYLegend = finder.castView(view, R.id.stats_legend_left, "field 'mLeftYLegend'");
    view = (View) finder.findRequiredView(source, R.id.stats_legend_right, "field 'mRightYLegend'");
    target.mRightYLegend = finder.castView(view, R.id.stats_legend_right, "field 'mRightYLegend'");
  }

  @Override
  public void unbind(final T target) {
    super.unbind(target);

    target.mLeftYLegend = null;
    target.mRightYLegend = null;
  }
}
