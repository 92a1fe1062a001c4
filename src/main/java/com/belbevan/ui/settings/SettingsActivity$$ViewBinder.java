package com.belbevan.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

/**
 * Wires the log-out button after the parent binder. The button is required; no field is bound.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.settings_logout, "method 'onLogoutClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
