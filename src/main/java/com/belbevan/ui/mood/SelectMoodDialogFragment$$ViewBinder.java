/*
 * Wires each of the five mood views in the dialog's layout to
 * SelectMoodDialogFragment.onMoodClicked through ButterKnife. Each view is looked up as required,
 * so a missing id fails with a message naming the method. Each view gets its own
 * DebouncingOnClickListener, which passes the clicked view along.
 */
package com.belbevan.ui.mood;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class SelectMoodDialogFragment$$ViewBinder<T extends SelectMoodDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mood_depressed, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The clicked view is passed through unchanged, so onMoodClicked can tell the moods
          // apart by view id.
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_sad, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_content, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_happy, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_elated, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMoodClicked(p0);
        }
      });
  }

  /**
   * No fields are set on the target during bind, so unbind has nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
