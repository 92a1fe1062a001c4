/*
 * Connects PainScaleFragment to its layout. bind resolves the seek bar, the value label and the
 * body-part label into the fragment's fields. It also wires the minus, plus, cancel and done views
 * to the matching fragment methods through debouncing listeners that filter rapid repeat taps.
 * Each lookup is required, so a layout missing any of these ids fails during bind with the quoted
 * field or method description. unbind clears the three view fields but leaves the listeners
 * attached.
 */
package com.belbevan.ui.pain;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class PainScaleFragment$$ViewBinder<T extends com.belbevan.ui.pain.PainScaleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pain_scale_seekbar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.pain_scale_seekbar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.pain_scale_label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.pain_scale_label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.pain_scale_bodypart, "field 'mBodyPartTextView'");
    target.mBodyPartTextView = finder.castView(view, R.id.pain_scale_bodypart, "field 'mBodyPartTextView'");
    view = finder.findRequiredView(source, R.id.painreport_pain_scale_minus, "method 'onMinusClicked'");
    // The listener holds target, so clicks reach the fragment instance passed to this bind call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMinusClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.painreport_pain_scale_plus, "method 'onPlusClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onPlusClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.pain_scale_cancel, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.pain_scale_done, "method 'onDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onDone();
      }
    });
  }

  /**
   * After this the view fields are null, so any use of them before the next bind would fail.
   */
  @Override public void unbind(T target) {
    target.mSeekBar = null;
    target.mLabel = null;
    target.mBodyPartTextView = null;
  }
}
