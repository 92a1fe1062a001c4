/*
 * Runs the base binder first, so the four shared views are set. It then attaches a debounced click
 * listener on the empty layout that calls onEmptyClicked.
 */
package com.belbevan.ui.people;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class MyTeamFragment$$ViewBinder<T extends MyTeamFragment> extends BaseContactsFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.contact_empty_layout, "method 'onEmptyClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEmptyClicked();
      }
    });
  }

  /**
   * Only the base fields need clearing, because the click listener is held by the view and not by
   * a field.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
