/*
 * Connects an EditTherapyPrescriptionFragment to its inflated layout. bind looks up each required
 * view by id in the source and casts it into the matching target field. It also attaches listeners
 * that pass spinner selections, clicks on the other button and catalog row clicks to the
 * fragment's handler methods. unbind sets the same eight fields back to null so the target stops
 * referring to the views. bind must run before the fragment reads any of those fields.
 */
package com.belbevan.ui.therapy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class EditTherapyPrescriptionFragment$$ViewBinder<T extends EditTherapyPrescriptionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView and castView fail with an error built from the description string when the
    // id is missing or the view has a different type, so a layout change shows up at bind time.
    view = finder.findRequiredView(source, R.id.edit_therapy_name, "field 'mNameEditText'");
    target.mNameEditText = finder.<EditText>castView(view, R.id.edit_therapy_name, "field 'mNameEditText'");
    view = finder.findRequiredView(source, R.id.therapy_bodypart_filter, "field 'mBodypartFilter' and method 'onBodypartSelected'");
    target.mBodypartFilter = finder.<Spinner>castView(view, R.id.therapy_bodypart_filter, "field 'mBodypartFilter'");
    ((AdapterView<?>) view).setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
          // Only the position p2 is passed on. The row view and row id are dropped, so
          // onBodypartSelected must index its own list.
          target.onBodypartSelected(p2);
        }

        // Clearing the selection does nothing, so the catalog keeps whatever filter it had last.
        @Override
        public void onNothingSelected(AdapterView<?> p0) {
        }
      });
    view = finder.findRequiredView(source, R.id.add_therapy_notes, "field 'mNotesEditText'");
    target.mNotesEditText = finder.<EditText>castView(view, R.id.add_therapy_notes, "field 'mNotesEditText'");
    view = finder.findRequiredView(source, R.id.add_therapy_sets, "field 'mSetsSpinner'");
    target.mSetsSpinner = finder.<Spinner>castView(view, R.id.add_therapy_sets, "field 'mSetsSpinner'");
    view = finder.findRequiredView(source, R.id.add_therapy_repetitions, "field 'mRepetitionsSpinner'");
    target.mRepetitionsSpinner = finder.<Spinner>castView(view, R.id.add_therapy_repetitions, "field 'mRepetitionsSpinner'");
    view = finder.findRequiredView(source, R.id.add_therapy_form_container, "field 'mFormContainer'");
    target.mFormContainer = finder.<LinearLayout>castView(view, R.id.add_therapy_form_container, "field 'mFormContainer'");
    view = finder.findRequiredView(source, R.id.therapy_other_btn, "field 'mOtherButton' and method 'onOtherClicked'");
    target.mOtherButton = finder.<Button>castView(view, R.id.therapy_other_btn, "field 'mOtherButton'");
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a fast double
    // tap opens the custom-therapy dialog only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOtherClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.therapy_catalog_list, "field 'mCatalogList' and method 'onCatalogClick'");
    target.mCatalogList = finder.<ListView>castView(view, R.id.therapy_catalog_list, "field 'mCatalogList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          // The position refers to the adapter's currently shown, possibly filtered, rows.
          target.onCatalogClick(p2);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The listeners set in bind stay on the views.
    target.mNameEditText = null;
    target.mBodypartFilter = null;
    target.mNotesEditText = null;
    target.mSetsSpinner = null;
    target.mRepetitionsSpinner = null;
    target.mFormContainer = null;
    target.mOtherButton = null;
    target.mCatalogList = null;
  }
}
