/*
 * Binds PeopleActivity's views on top of the parent binder. Clicks on the optional floating button
 * go to onActionClick through a debouncing listener, and a layout without that button just gets no
 * listener.
 */
package com.belbevan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.SectionActivity$$ViewBinder;

public class PeopleActivity$$ViewBinder<T extends PeopleActivity> extends SectionActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findOptionalView(source, R.id.fab_button, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onActionClick(p0);
          }
        });
    }
  }

  /**
   * No field is bound here, so unbind only passes the call to the parent.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
