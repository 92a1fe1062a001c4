/*
 * Binds the edit screen's Delete and Save buttons onto the activity after the parent binder runs.
 * Each is a required view, stored in its field and given a debouncing listener that calls
 * deleteClicked or saveClicked. unbind clears both fields after the parent's unbind, while the
 * listeners stay on the views.
 */
package com.belbevan.ui.common;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class AbstractEditActivity$$ViewBinder<T extends AbstractEditActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A layout without edit_delete or edit_save fails here at bind time, with the message naming
    // the field and method.
    view = finder.findRequiredView(source, R.id.edit_delete, "field 'mDeleteButton' and method 'deleteClicked'");
    target.mDeleteButton = finder.castView(view, R.id.edit_delete, "field 'mDeleteButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.deleteClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_save, "field 'mSaveButton' and method 'saveClicked'");
    target.mSaveButton = finder.castView(view, R.id.edit_save, "field 'mSaveButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.saveClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mDeleteButton = null;
    target.mSaveButton = null;
  }
}
