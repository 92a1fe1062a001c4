/*
 * Wires BodyActivity's views after the parent binder has run. It looks up the save button and both
 * side letters by id, stores them in the activity's fields, and sends clicks on the save and
 * clear-all views to onSaveClicked and onClearClicked. unbind clears the stored fields again.
 */
package com.belbevan.ui.body;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

public class BodyActivity$$ViewBinder<T extends BodyActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.body_save_button, "field 'mSaveButton' and method 'onSaveClicked'");
    target.mSaveButton = finder.castView(view, R.id.body_save_button, "field 'mSaveButton'");
    // The debouncing listener ignores a click that comes right after the previous one, so a quick
    // double tap does not save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.body_side_letter_left, "field 'mLeftLetter'");
    target.mLeftLetter = finder.castView(view, R.id.body_side_letter_left, "field 'mLeftLetter'");
    view = finder.findRequiredView(source, R.id.body_side_letter_right, "field 'mRightLetter'");
    target.mRightLetter = finder.castView(view, R.id.body_side_letter_right, "field 'mRightLetter'");
    // The clear-all view is only given a click listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.body_clear_all, "method 'onClearClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the three views kept in fields need clearing; the clear-all view has no field.
    target.mSaveButton = null;
    target.mLeftLetter = null;
    target.mRightLetter = null;
  }
}
