/*
 * Binds ExerciseWeeklyReportActivity on top of the base activity binding. super.bind runs first so
 * the inherited fields are set, then the background ImageView is stored and the done button gets a
 * debouncing listener that calls onDoneClicked. unbind clears the base fields and then
 * mBackgroundContainer.
 */
package com.belbevan.ui.exercise;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

public class ExerciseWeeklyReportActivity$$ViewBinder<T extends com.belbevan.ui.exercise.ExerciseWeeklyReportActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.form_background, "field 'mBackgroundContainer'");
    target.mBackgroundContainer = finder.castView(view, R.id.form_background, "field 'mBackgroundContainer'");
    view = finder.findRequiredView(source, R.id.exercisereport_done, "method 'onDoneClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onDoneClicked takes no view, so the clicked view is not passed on.
        target.onDoneClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mBackgroundContainer = null;
  }
}
