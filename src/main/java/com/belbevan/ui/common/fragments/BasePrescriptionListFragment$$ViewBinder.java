/*
 * Wires the prescription list fragment to its layout. It looks up the grid and empty-state views
 * by id, stores them in the target's fields, and sends clicks on the empty view to onEmptyClicked.
 * unbind clears both fields so the target stops holding views after teardown.
 */
package com.belbevan.ui.common.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class BasePrescriptionListFragment$$ViewBinder<T extends BasePrescriptionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.square_gridview, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.square_gridview, "field 'mGridView'");
    // findRequiredView throws when the layout lacks this id, and the description string names the
    // field and method in that error.
    view = finder.findRequiredView(source, R.id.square_list_empty, "field 'mEmptyLayout' and method 'onEmptyClicked'");
    target.mEmptyLayout = finder.castView(view, R.id.square_list_empty, "field 'mEmptyLayout'");
    // The debouncing listener collapses rapid repeated taps into one onEmptyClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEmptyClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mEmptyLayout = null;
  }
}
