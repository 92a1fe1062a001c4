/*
 * Binds the weight input of WeightSelectorDialogFragment by its required id and casts it to
 * EditText. On unbind it sets the field back to null, so the dialog stops holding the view.
 */
package com.belbevan.ui.weight;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.belbevan.R;

public class WeightSelectorDialogFragment$$ViewBinder<T extends com.belbevan.ui.weight.WeightSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_weight_input, "field 'mWeightInput'");
    target.mWeightInput = (EditText) finder.castView(view, R.id.edit_weight_input, "field 'mWeightInput'");
  }

  @Override public void unbind(T target) {
    target.mWeightInput = null;
  }
}
