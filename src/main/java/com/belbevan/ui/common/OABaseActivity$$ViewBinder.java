/*
 * Binds the optional toolbar view to OABaseActivity.mToolbar and clears it on unbind.
 */
package com.belbevan.ui.common;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;

public class OABaseActivity$$ViewBinder<T extends OABaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup yields null instead of throwing when the layout has no toolbar, which
    // setToolbar relies on.
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
