/*
 * Fills SectionActivity's drawer, pager, tab and overlay fields from the inflated layout and
 * clears them again on unbind. Both bind and unbind run the parent binder first, so the base
 * activity's views are handled as well.
 */
package com.belbevan.ui.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

/**
 * Binds the drawer, pager, tabs and menu overlay of activity_section after the toolbar. All four
 * are required, so a section layout without one fails to bind.
 */
public class SectionActivity$$ViewBinder<T extends SectionActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent, and castView fails when the view does not
    // match the field's type.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.section_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.section_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.section_tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.section_tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.section_fab_overlay, "field 'mFABOverlay' and method 'onFABOverlayClicked'");
    // The field is a plain View, so no cast is needed.
    target.mFABOverlay = view;
    // The debouncing listener drops further clicks until the first one has been handled, so a fast
    // double tap collapses the menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFABOverlayClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the fields stops the activity from holding on to the views of a destroyed layout.
    target.mDrawerLayout = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mFABOverlay = null;
  }
}
