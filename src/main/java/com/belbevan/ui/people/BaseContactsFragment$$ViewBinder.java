/*
 * Binds four views from the inflated layout onto the package-private fields of a
 * BaseContactsFragment, and clears them again on unbind. Each lookup is required, so a layout
 * missing any of these ids fails at bind time rather than leaving a null field.
 */
package com.belbevan.ui.people;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class BaseContactsFragment$$ViewBinder<T extends BaseContactsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string only names the target field in the error raised when the id is absent.
    view = finder.findRequiredView(source, R.id.contact_empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.contact_empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.team_loading, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.team_loading, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.contact_empty_top, "field 'mContactEmptyTop'");
    target.mContactEmptyTop = finder.castView(view, R.id.contact_empty_top, "field 'mContactEmptyTop'");
    view = finder.findRequiredView(source, R.id.contact_empty_add, "field 'mContactEmptyBottom'");
    target.mContactEmptyBottom = finder.castView(view, R.id.contact_empty_add, "field 'mContactEmptyBottom'");
  }

  /**
   * Nulling the fields drops the view references once the fragment's view is torn down.
   */
  @Override public void unbind(T target) {
    target.mEmptyLayout = null;
    target.mProgressBar = null;
    target.mContactEmptyTop = null;
    target.mContactEmptyBottom = null;
  }
}
