/*
 * Wires the two add-more buttons of AddMoreDialogFragment to its click handlers. Both views are
 * looked up as required, so a layout missing either id fails at bind time, and the debouncing
 * listener drops rapid repeat taps. unbind has nothing to clear because no fields are bound.
 */
package com.belbevan.ui.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class AddMoreDialogFragment$$ViewBinder<T extends com.belbevan.ui.tutorial.AddMoreDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_more_medication, "method 'onMedicationClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMedicationClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.add_more_therapy, "method 'onTherapyClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTherapyClicked();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
