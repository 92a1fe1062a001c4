/*
 * Binds the weekdays_container view into the dialog fragment's mCertainDaysContainer field.
 * findRequiredView reports an error when the view is missing, and unbind clears the field so the
 * fragment stops holding the view.
 */
package com.belbevan.ui.medication;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belbevan.R;

public class WeekdaysSelectorDialogFragment$$ViewBinder<T extends WeekdaysSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weekdays_container, "field 'mCertainDaysContainer'");
    target.mCertainDaysContainer = finder.castView(view, R.id.weekdays_container, "field 'mCertainDaysContainer'");
  }

  @Override public void unbind(T target) {
    target.mCertainDaysContainer = null;
  }
}
