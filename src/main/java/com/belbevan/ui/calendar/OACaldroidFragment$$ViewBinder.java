/*
 * Binds the five calendar filter holder views of an OACaldroidFragment. For each holder it looks
 * the view up by id in the source, stores it in the matching field of the target, and attaches a
 * click listener that forwards to the target's onFilterClicked. unbind sets the same five fields
 * back to null, so the holders are no longer held once the view is torn down.
 */
package com.belbevan.ui.calendar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class OACaldroidFragment$$ViewBinder<T extends OACaldroidFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description, naming the field and method, if the id is
    // absent, so every holder must exist in the inflated filter layout.
    view = finder.findRequiredView(source, R.id.filter_mood_holder, "field 'mMoodFilter' and method 'onFilterClicked'");
    target.mMoodFilter = view;
    // All five listeners call the same onFilterClicked with the clicked holder, which works out
    // the chosen filter from that view; the debouncing base class ignores a click that follows
    // another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFilterClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_symptoms_holder, "field 'mSymptomsFilter' and method 'onFilterClicked'");
    target.mSymptomsFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFilterClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_dose_holder, "field 'mDoseFilter' and method 'onFilterClicked'");
    target.mDoseFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFilterClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_therapy_holder, "field 'mTherapyFilter' and method 'onFilterClicked'");
    target.mTherapyFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFilterClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_exercise_holder, "field 'mExerciseFilter' and method 'onFilterClicked'");
    target.mExerciseFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFilterClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mMoodFilter = null;
    target.mSymptomsFilter = null;
    target.mDoseFilter = null;
    target.mTherapyFilter = null;
    target.mExerciseFilter = null;
  }
}
