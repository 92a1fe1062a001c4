/*
 * Edits a free-text note seeded from saved state or the fragment arguments under "extra_notes".
 * onPause snapshots the field into mNotes and hides the keyboard, and onSaveInstanceState persists
 * that snapshot. getNotes returns the live text while the view exists and the snapshot otherwise.
 */
package com.belbevan.ui.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseFragment;

public class EditNotesFragment extends BaseFragment {

  @Bind(R.id.notes_content) EditText mNotesEditText;
  private CharSequence mNotes;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflateView(inflater, container, R.layout.fragment_notes);
    // Must run after inflation because readArguments writes into mNotesEditText.
    readArguments(savedInstanceState);
    return view;
  }

  @Override public void onPause() {
    super.onPause();
    mNotes = mNotesEditText.getText();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard attached to the edit field's window when the fragment pauses.
    imm.hideSoftInputFromWindow(mNotesEditText.getWindowToken(), 0);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putCharSequence("extra_notes", mNotes);
  }

  private void readArguments(Bundle savedInstanceState) {
    // Saved state takes precedence over arguments; if both are null, mNotes stays null.
    Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
    if (arguments != null) {
      mNotes = arguments.getCharSequence("extra_notes");
      // Null or empty text leaves the field as inflated.
      if (!TextUtils.isEmpty(mNotes)) {
        mNotesEditText.setText(mNotes);
      }
    }
  }

  public CharSequence getNotes() {
    if (mNotesEditText != null) mNotes = mNotesEditText.getText();
    // Null becomes "", so callers never receive null.
    return mNotes == null ? "" : mNotes;
  }
}
