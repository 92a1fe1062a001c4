/*
 * Binds HealthPlanActivity's views after the parent binder has run. It looks up the floating
 * actions menu and wires the two add buttons to onActionClick. All three lookups are optional, so
 * a layout without any of them leaves the field null or the button unwired instead of failing.
 */
package com.belbevan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belbevan.R;
import com.belbevan.ui.common.SectionActivity$$ViewBinder;

public class HealthPlanActivity$$ViewBinder<T extends HealthPlanActivity> extends SectionActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // The menu may be missing from the layout; collapseFAB in the activity checks it for null
    // before use.
    view = finder.findOptionalView(source, R.id.fab_button, null);
    target.mFloatingActionsMenu = finder.<FloatingActionsMenu>castView(view, R.id.fab_button, "field 'mFloatingActionsMenu'");
    view = finder.findOptionalView(source, R.id.action_add_medication, null);
    if (view != null) {
      // A debouncing listener keeps a fast double tap from launching the editor twice.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onActionClick(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.action_add_therapy, null);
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
   * Only the menu field is cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.mFloatingActionsMenu = null;
  }
}
