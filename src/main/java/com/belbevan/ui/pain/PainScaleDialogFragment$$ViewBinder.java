/*
 * Connects PainScaleDialogFragment to its layout. bind looks up the seek bar and label by id into
 * the fragment's fields, and it routes clicks on the minus and plus views to onMinusClicked and
 * onPlusClicked through debouncing listeners. unbind clears only the two fields, and the click
 * listeners stay on the views.
 */
package com.belbevan.ui.pain;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class PainScaleDialogFragment$$ViewBinder<T extends com.belbevan.ui.pain.PainScaleDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup: if the id is absent from the layout, the quoted description names
    // the missing field or method in the error.
    view = finder.findRequiredView(source, R.id.pain_seekbar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.pain_seekbar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.pain_label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.pain_label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.pain_minus, "method 'onMinusClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMinusClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.pain_plus, "method 'onPlusClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onPlusClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSeekBar = null;
    target.mLabel = null;
  }
}
