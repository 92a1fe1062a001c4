/*
 * Connects a DrawerFragment's views for ButterKnife. bind finds the avatar holder in the source
 * hierarchy and stores it in the target's field. It then gives each of the six section views a
 * debouncing click listener that passes the clicked view to onSectionClicked. unbind clears only
 * the avatar holder field.
 */
package com.belbevan.ui.drawer;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class DrawerFragment$$ViewBinder<T extends com.belbevan.ui.drawer.DrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: only the avatar holder is kept in a field, and each
    // section view is needed just long enough to attach its listener.
    View view;
    view = finder.findRequiredView(source, R.id.drawer_avatar_holder, "field 'mAvatarHolder'");
    target.mAvatarHolder = finder.castView(view, R.id.drawer_avatar_holder, "field 'mAvatarHolder'");
    view = finder.findRequiredView(source, R.id.section_progress, "method 'onSectionClicked'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a double tap does not run onSectionClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so that onSectionClicked can switch on its id to choose
        // the section.
        target.onSectionClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.section_healthplan, "method 'onSectionClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.section_people, "method 'onSectionClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.section_resources, "method 'onSectionClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.section_settings, "method 'onSectionClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.section_help, "method 'onSectionClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSectionClicked(p0);
      }
    });
  }

  /**
   * Only the field is cleared. The click listeners stay on the section views and still reference
   * target until those views are dropped.
   */
  @Override
  public void unbind(T target) {
    target.mAvatarHolder = null;
  }
}
