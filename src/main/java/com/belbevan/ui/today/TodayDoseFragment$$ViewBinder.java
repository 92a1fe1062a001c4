/*
 * Wires the left and right box containers to the target's onBoxClicked after the parent binder has
 * done its own binding, so both sides act as one tap target; unbind only delegates to the parent.
 */
package com.belbevan.ui.today;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class TodayDoseFragment$$ViewBinder<T extends TodayDoseFragment> extends BaseTodayBoxFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the given description if the layout has no such view, and the
    // debouncing listener drops a second click arriving right after the first.
    view = (View) finder.findRequiredView(source, R.id.today_box_right_container, "method 'onBoxClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBoxClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.today_box_left_container, "method 'onBoxClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBoxClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
