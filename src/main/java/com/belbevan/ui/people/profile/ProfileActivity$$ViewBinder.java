package com.belbevan.ui.people.profile;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

/**
 * A view binder that binds fields of {@link ProfileActivity} to views.
 */
public class ProfileActivity$$ViewBinder<T extends com.belbevan.ui.people.profile.ProfileActivity>
    extends OABaseActivity$$ViewBinder<T> {
  /** Bind fields to the target views for the specified source object. */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Fields of the parent class are bound first.
    super.bind(finder, target, source);

    // Field views.
    View view;
    // findRequiredView throws if the layout has no R.id.progressbar. The string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mActionsProgressBar'");
    target.mActionsProgressBar = finder.castView(view, R.id.progressbar, "field 'mActionsProgressBar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clears the view reference so the activity stops holding it after unbind.
    target.mActionsProgressBar = null;
  }
}
