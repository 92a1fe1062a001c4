/*
 * Sets mChart on a BaseCombinedChartFragment from its stats_combinedchart view after the parent
 * binder's bindings, and clears it again on unbind.
 */
package com.belbevan.ui.stats.combinedfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.OACombinedChart;
import com.belbevan.ui.stats.common.fragments.BaseBarLineChartFragment$$ViewBinder;

public class BaseCombinedChartFragment$$ViewBinder<T extends BaseCombinedChartFragment> extends BaseBarLineChartFragment$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the source has no stats_combinedchart view, so the inflated
        // layout must contain that id.
        view = (View) finder.findRequiredView(source, R.id.stats_combinedchart, "field 'mChart'");
        target.mChart = (OACombinedChart) finder.castView(view, R.id.stats_combinedchart, "field 'mChart'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Clearing the field releases the chart view once the fragment is unbound.
        target.mChart = null;
    }
}
