/*
 * Connects an EveryXDaysDialogFragment to its inflated layout. bind looks up the summary and
 * interval text views and stores them in the target's fields. It then routes clicks on the plus,
 * minus and two framework button views to the matching target methods through debouncing
 * listeners. unbind clears the two text-view fields.
 */
package com.belbevan.ui.reminder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class EveryXDaysDialogFragment$$ViewBinder<T extends com.belbevan.ui.reminder.EveryXDaysDialogFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // ButterKnife's findRequiredView throws instead of returning null when the id is missing.
        // The quoted string names the field or method in that error.
        view = finder.findRequiredView(source, R.id.every_x_days_summary, "field 'mSummaryTextView'");
        target.mSummaryTextView = finder.castView(view, R.id.every_x_days_summary, "field 'mSummaryTextView'");
        view = finder.findRequiredView(source, R.id.every_x_days_interval, "field 'mIntervalTextView'");
        target.mIntervalTextView = finder.castView(view, R.id.every_x_days_interval, "field 'mIntervalTextView'");
        view = finder.findRequiredView(source, R.id.every_x_days_plus, "method 'onPlusClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlusClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.every_x_days_minus, "method 'onMinusClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMinusClicked();
            }
        });
        // android.R.id.button1 and button2 are framework ids, so the dialog layout must contain
        // views with those ids or binding fails.
        view = finder.findRequiredView(source, android.R.id.button1, "method 'onDoneClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked();
            }
        });
        view = finder.findRequiredView(source, android.R.id.button2, "method 'onCancelClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are dropped here. The click listeners set in bind stay
        // attached to their views.
        target.mSummaryTextView = null;
        target.mIntervalTextView = null;
    }
}
