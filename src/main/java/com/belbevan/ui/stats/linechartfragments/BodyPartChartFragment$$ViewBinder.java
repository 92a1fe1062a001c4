/*
 * Binds BodyPartChartFragment's views by id. bind looks up each required view in the source, casts
 * it to the field's type and stores it on the target, and unbind sets the same three fields back
 * to null.
 */
package com.belbevan.ui.stats.linechartfragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.BodyPartChart;

public class BodyPartChartFragment$$ViewBinder<T extends BodyPartChartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A view that is missing or of the wrong type fails here, and the quoted field name goes into
    // the error message.
    view = (View) finder.findRequiredView(source, R.id.stats_bodypart_chart, "field 'mChart'");
    target.mChart = (BodyPartChart) finder.castView(view, R.id.stats_bodypart_chart, "field 'mChart'");
    view = (View) finder.findRequiredView(source, R.id.stats_bodypart_name, "field 'mBodyPartName'");
    target.mBodyPartName = (TextView) finder.castView(view, R.id.stats_bodypart_name, "field 'mBodyPartName'");
    view = (View) finder.findRequiredView(source, R.id.stats_legend_left, "field 'mLeftLegend'");
    target.mLeftLegend = (TextView) finder.castView(view, R.id.stats_legend_left, "field 'mLeftLegend'");
  }

  @Override public void unbind(T target) {
    // Clearing the references means the fragment no longer holds its old views; the fields must
    // not be used again until the next bind.
    target.mChart = null;
    target.mBodyPartName = null;
    target.mLeftLegend = null;
  }
}
