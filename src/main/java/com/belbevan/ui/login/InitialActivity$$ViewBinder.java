/*
 * Binds InitialActivity's views after OABaseActivity's binder has run. It sets mBackground and
 * attaches the click handlers for the login and register buttons. unbind undoes only the field.
 */
package com.belbevan.ui.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

/**
 * Binds the background and the two buttons after the parent binder. All three are required.
 */
public class InitialActivity$$ViewBinder<T extends InitialActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent from the layout, so setContentView must run
    // before binding.
    view = finder.findRequiredView(source, R.id.initial_background, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.initial_background, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.initial_login, "method 'onLoginClicked'");
    // DebouncingOnClickListener ignores a click that arrives before the previous click's handling
    // is re-enabled, so a fast double tap starts one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.initial_register, "method 'onRegisterClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The buttons keep their listeners; only the field reference is dropped.
    target.mBackground = null;
  }
}
