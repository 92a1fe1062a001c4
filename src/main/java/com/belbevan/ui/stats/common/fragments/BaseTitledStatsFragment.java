/*
 * Adds a title to stats fragments. Once the view exists, it paints each view the subclass lists
 * with the chart background color, then sets the title text and background from subclass hooks.
 */
package com.belbevan.ui.stats.common.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.R;

public abstract class BaseTitledStatsFragment extends BaseStatsFragment {

    @Bind(R.id.stats_title)
    protected TextView mTitle;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs inside super.onViewCreated of subclasses such as BaseBarLineChartFragment, so the
        // title and background are set before chart styling.
        applyBackground();
        styleTitle();
    }

    protected abstract int getChartBackgroundColor();

    protected abstract int getTitleBackground();

    protected abstract CharSequence getTitle();

    protected abstract int[] getViewIdsToColorize();

    // view

    protected void applyBackground() {
        // getView() is null when no view exists yet, and then nothing is colored, while ids not
        // found in the view are skipped.
        if (getView() != null) {
            final int color = getResources().getColor(getChartBackgroundColor());
            for (int i = 0; i < getViewIdsToColorize().length; i++) {
                final View viewToColorize = getView().findViewById(getViewIdsToColorize()[i]);
                if (viewToColorize != null) {
                    viewToColorize.setBackgroundColor(color);
                }
            }
        }
    }

    // Title

    protected void styleTitle() {
        mTitle.setText(getTitle());
        mTitle.setBackgroundResource(getTitleBackground());
    }

}
