/*
 * Connects CalendarDayFragment to its inflated layout. bind looks up each required view by id,
 * stores the title, list and opaque zone in the fragment's fields, and routes list item clicks and
 * the two arrow clicks to the fragment's handlers. unbind clears the stored fields.
 */
package com.belbevan.ui.calendar;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class CalendarDayFragment$$ViewBinder<T extends com.belbevan.ui.calendar.CalendarDayFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.day_title_textview, "field 'mDayTitle'");
    target.mDayTitle = finder.castView(view, R.id.day_title_textview, "field 'mDayTitle'");
    // The list view backs both a field and the item-click handler, so one lookup serves both. Only
    // the clicked position is passed on; the row view and id are dropped.
    view = finder.findRequiredView(source, R.id.day_item_list, "field 'mListView' and method 'onItemClicked'");
    target.mListView = finder.castView(view, R.id.day_item_list, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClicked(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.day_opaque_zone, "field 'mOpaqueZone'");
    target.mOpaqueZone = view;
    view = finder.findRequiredView(source, R.id.day_left_arrow, "method 'onPreviousDayClicked'");
    // DebouncingOnClickListener filters out rapid repeated clicks before calling doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onPreviousDayClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.day_right_arrow, "method 'onNextDayClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onNextDayClicked();
        }
      });
  }

  /**
   * Only the three view fields are cleared; listeners set on the views stay in place.
   */
  @Override public void unbind(T target) {
    target.mDayTitle = null;
    target.mListView = null;
    target.mOpaqueZone = null;
  }
}
