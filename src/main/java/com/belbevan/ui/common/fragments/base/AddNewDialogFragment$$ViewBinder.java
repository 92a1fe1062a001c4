/*
 * Binds the view with id dialog_value into the dialog fragment's mEditText field during binding,
 * and sets that field back to null on unbind so the fragment stops holding the view.
 */
package com.belbevan.ui.common.fragments.base;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.belbevan.R;

public class AddNewDialogFragment$$ViewBinder<T extends com.belbevan.ui.common.fragments.base.AddNewDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_value, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.dialog_value, "field 'mEditText'");
  }

  @Override public void unbind(T target) {
    target.mEditText = null;
  }
}
