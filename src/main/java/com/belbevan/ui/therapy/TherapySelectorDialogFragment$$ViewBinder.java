/*
 * Binds the view with id therapies_selector_container to the fragment's mTherapiesContainer field
 * through findRequiredView and castView, and sets that field back to null on unbind.
 */
package com.belbevan.ui.therapy;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belbevan.R;

// Generated code from Butter Knife. Do not modify!
public class TherapySelectorDialogFragment$$ViewBinder<T extends com.belbevan.ui.therapy.TherapySelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.therapies_selector_container, "field 'mTherapiesContainer'");
    target.mTherapiesContainer = finder.castView(view, R.id.therapies_selector_container, "field 'mTherapiesContainer'");
  }

  @Override public void unbind(T target) {
    target.mTherapiesContainer = null;
  }
}
