/*
 * Wires the fragment's mPhrase field to the required form_main_text view found in the source, cast
 * to TextView, and clears that reference on unbind.
 */
package com.belbevan.ui.exercise;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class ExerciseWeeklyReportFragment$$ViewBinder<T extends ExerciseWeeklyReportFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.form_main_text, "field 'mPhrase'");
        target.mPhrase = (TextView) finder.castView(view, R.id.form_main_text, "field 'mPhrase'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the field drops the fragment's hold on the view.
        target.mPhrase = null;
    }
}
