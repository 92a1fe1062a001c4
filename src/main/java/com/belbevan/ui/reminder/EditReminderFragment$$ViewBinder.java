/*
 * Connects the two views this fragment needs from its layout, a NoDefaultSpinner and a
 * LinearLayout, to the target fragment's fields, and clears them again on unbind.
 */
package com.belbevan.ui.reminder;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.common.views.NoDefaultSpinner;

// Generated code from Butter Knife. Do not modify!
public class EditReminderFragment$$ViewBinder<T extends com.belbevan.ui.reminder.EditReminderFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by its id in the source and casts it to the field's type; the quoted field
   * name labels the failure if the view is absent or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reminder_frequency_spinner, "field 'mFrequenciesSpinner'");
    target.mFrequenciesSpinner = (NoDefaultSpinner) finder.castView(view, R.id.reminder_frequency_spinner, "field 'mFrequenciesSpinner'");
    view = finder.findRequiredView(source, R.id.reminder_time_container, "field 'mTimeContainer'");
    target.mTimeContainer = (LinearLayout) finder.castView(view, R.id.reminder_time_container, "field 'mTimeContainer'");
  }

  /**
   * Nulls both fields so the fragment holds no views after unbind.
   */
  @Override public void unbind(T target) {
    target.mFrequenciesSpinner = null;
    target.mTimeContainer = null;
  }
}
