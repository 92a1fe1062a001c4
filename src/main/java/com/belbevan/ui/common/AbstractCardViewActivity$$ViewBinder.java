/*
 * Wires the card-view activity's layout to its fields and click handlers, after the parent binder
 * has run. Each view is looked up in the source, cast and stored on the target. Five views get
 * debouncing click listeners that call back into the activity. unbind reverses the field
 * assignments, so bind must run before the fields are used.
 */
package com.belbevan.ui.common;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class AbstractCardViewActivity$$ViewBinder<T extends AbstractCardViewActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so inherited fields are set before this class's own bindings.
    super.bind(finder, target, source);

    View view;
    // form_background is optional, so a layout without it can leave mBackgroundContainer empty.
    // The activity checks for null there and falls back to an activity-wide background.
    view = finder.findOptionalView(source, R.id.form_background, null);
    target.mBackgroundContainer = finder.castView(view, R.id.form_background, "field 'mBackgroundContainer'");
    // Required lookups fail at bind time if the id is missing from the layout. The message text
    // names the field and method for that failure report.
    view = finder.findRequiredView(source, R.id.form_yes_no_container, "field 'mYesNoContainer'");
    target.mYesNoContainer = finder.castView(view, R.id.form_yes_no_container, "field 'mYesNoContainer'");
    view = finder.findRequiredView(source, R.id.form_yes, "field 'mYesButton' and method 'onYesClicked'");
    target.mYesButton = finder.castView(view, R.id.form_yes, "field 'mYesButton'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onYesClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.form_later_done, "field 'mLaterDoneButton' and method 'onLaterClicked'");
    target.mLaterDoneButton = finder.castView(view, R.id.form_later_done, "field 'mLaterDoneButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onLaterClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.form_delete, "field 'mDeleteButton' and method 'onDeleteClicked'");
    target.mDeleteButton = finder.castView(view, R.id.form_delete, "field 'mDeleteButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onDeleteClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.log_notes, "field 'mNotesButton' and method 'onNotesClicked'");
    target.mNotesButton = finder.castView(view, R.id.log_notes, "field 'mNotesButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          // The clicked view is cast to CheckBox, so onNotesClicked receives the notes toggle
          // itself.
          target.onNotesClicked(finder.<CheckBox>castParam(view, "doClick", 0, "onNotesClicked", 0));
        }
      });
    // form_no gets only a click binding and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.form_no, "method 'onNoClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onNoClicked();
        }
      });
  }

  /**
   * Nulls each field that bind set, so the activity keeps no view references after teardown. The
   * click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mBackgroundContainer = null;
    target.mYesNoContainer = null;
    target.mYesButton = null;
    target.mLaterDoneButton = null;
    target.mDeleteButton = null;
    target.mNotesButton = null;
  }
}
