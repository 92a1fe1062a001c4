/*
 * Binds the no button of EditWeightActivity after the parent binder has bound the shared card view
 * fields. On unbind it clears the button after the parent has unbound. The lookup is required, so
 * a layout without form_no fails at bind time.
 */
package com.belbevan.ui.weight;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.common.AbstractCardViewActivity$$ViewBinder;

public class EditWeightActivity$$ViewBinder<T extends com.belbevan.ui.weight.EditWeightActivity> extends AbstractCardViewActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.form_no, "field 'mNoButton'");
    target.mNoButton = (Button) finder.castView(view, R.id.form_no, "field 'mNoButton'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mNoButton = null;
  }
}
