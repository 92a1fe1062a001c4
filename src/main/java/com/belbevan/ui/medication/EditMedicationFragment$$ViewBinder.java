/*
 * Binds the views of the medication editing screen into the target fragment's fields and wires the
 * 'other' button's click to onAddMedicationClicked. bind looks up each id in the source, casts it
 * to the field's type and assigns it. unbind sets the same nine fields back to null, so the
 * fragment must not use them after unbinding until bind runs again.
 */
package com.belbevan.ui.medication;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.views.NoDefaultSpinner;
import com.belbevan.ui.common.views.SearchAutocompleteTextView;

/**
 * T is bounded by EditMedicationFragment so the binder can write that fragment's package-private
 * fields directly.
 */
public class EditMedicationFragment$$ViewBinder<T extends EditMedicationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so each of these views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.add_medication_name, "field 'mMedicationNameAutocomplete'");
    target.mMedicationNameAutocomplete = finder.castView(view, R.id.add_medication_name, "field 'mMedicationNameAutocomplete'");
    // The description names both the field and the method because this one lookup serves the field
    // assignment and the click listener below.
    view = finder.findRequiredView(source, R.id.add_medication_other_btn, "field 'mCreateOtherButton' and method 'onAddMedicationClicked'");
    target.mCreateOtherButton = finder.castView(view, R.id.add_medication_other_btn, "field 'mCreateOtherButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables, so a quick
    // double tap does not call onAddMedicationClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMedicationClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.add_medication_formulation, "field 'mFormulationTextView'");
    target.mFormulationTextView = finder.castView(view, R.id.add_medication_formulation, "field 'mFormulationTextView'");
    view = finder.findRequiredView(source, R.id.add_medication_other_form, "field 'mOtherFormSpinner'");
    target.mOtherFormSpinner = finder.castView(view, R.id.add_medication_other_form, "field 'mOtherFormSpinner'");
    view = finder.findRequiredView(source, R.id.add_medication_quantity, "field 'mQuantitySpinner'");
    target.mQuantitySpinner = finder.castView(view, R.id.add_medication_quantity, "field 'mQuantitySpinner'");
    view = finder.findRequiredView(source, R.id.add_medication_container, "field 'mWindowContainer'");
    target.mWindowContainer = finder.castView(view, R.id.add_medication_container, "field 'mWindowContainer'");
    view = finder.findRequiredView(source, R.id.add_medication_formulation_container, "field 'mFormulationContainer'");
    target.mFormulationContainer = finder.castView(view, R.id.add_medication_formulation_container, "field 'mFormulationContainer'");
    view = finder.findRequiredView(source, R.id.add_medication_other_form_container, "field 'mOtherFormContainer'");
    target.mOtherFormContainer = finder.castView(view, R.id.add_medication_other_form_container, "field 'mOtherFormContainer'");
    view = finder.findRequiredView(source, R.id.add_medication_quantity_container, "field 'mQuantityContainer'");
    target.mQuantityContainer = finder.castView(view, R.id.add_medication_quantity_container, "field 'mQuantityContainer'");
  }

  /**
   * Clears every bound reference so the fragment holds no released views. The click listener set
   * in bind stays on the button itself.
   */
  @Override
  public void unbind(T target) {
    target.mMedicationNameAutocomplete = null;
    target.mCreateOtherButton = null;
    target.mFormulationTextView = null;
    target.mOtherFormSpinner = null;
    target.mQuantitySpinner = null;
    target.mWindowContainer = null;
    target.mFormulationContainer = null;
    target.mOtherFormContainer = null;
    target.mQuantityContainer = null;
  }
}
