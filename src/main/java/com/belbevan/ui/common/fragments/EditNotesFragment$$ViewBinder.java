/*
 * Binds the notes fragment's EditText to mNotesEditText by id and clears that field on unbind.
 * findRequiredView throws if the layout lacks the id.
 */
package com.belbevan.ui.common.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.belbevan.R;

public class EditNotesFragment$$ViewBinder<T extends EditNotesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notes_content, "field 'mNotesEditText'");
    target.mNotesEditText = finder.castView(view, R.id.notes_content, "field 'mNotesEditText'");
  }

  @Override public void unbind(T target) {
    target.mNotesEditText = null;
  }
}
