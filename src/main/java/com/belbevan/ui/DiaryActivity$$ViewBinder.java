/*
 * Binds DiaryActivity views after the superclass binder has run. The floating actions menu goes
 * into mFloatingActionsMenu, and five action buttons get click listeners that all call
 * onActionClick with the clicked view, which the activity dispatches by view id. Every lookup is
 * optional, so a layout lacking one of these ids leaves that button without a listener instead of
 * failing. unbind clears the menu reference after the superclass unbind.
 */
package com.belbevan.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belbevan.R;
import com.belbevan.ui.common.SectionActivity$$ViewBinder;

public class DiaryActivity$$ViewBinder<T extends DiaryActivity> extends SectionActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findOptionalView(source, R.id.fab_button, null);
    target.mFloatingActionsMenu = (FloatingActionsMenu) finder.castView(view, R.id.fab_button, "field 'mFloatingActionsMenu'");
    // Each listener is a DebouncingOnClickListener, so rapid repeated taps are dropped before they
    // reach onActionClick; the same pattern repeats for the remaining four ids.
    view = (View) finder.findOptionalView(source, R.id.action_log_dose, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onActionClick(p0);
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.action_symptom, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onActionClick(p0);
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.action_weight, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onActionClick(p0);
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.action_blood, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onActionClick(p0);
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.action_log_therapy, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onActionClick(p0);
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Drops the view reference so the unbound activity no longer holds the menu.
    target.mFloatingActionsMenu = null;
  }
}
