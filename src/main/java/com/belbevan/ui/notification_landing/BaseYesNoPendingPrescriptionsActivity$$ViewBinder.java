/*
 * Binds mMainContainer on BaseYesNoPendingPrescriptionsActivity to the form_fragment_container
 * view, cast to ViewGroup. This runs after the parent binder's own bindings. Unbind clears the
 * field after the parent unbinds.
 */
package com.belbevan.ui.notification_landing;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.belbevan.R;
import com.belbevan.ui.common.AbstractCardViewActivity$$ViewBinder;

public class BaseYesNoPendingPrescriptionsActivity$$ViewBinder<T extends BaseYesNoPendingPrescriptionsActivity> extends AbstractCardViewActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails with the field name in its message if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.form_fragment_container, "field 'mMainContainer'");
    target.mMainContainer = (ViewGroup) finder.castView(view, R.id.form_fragment_container, "field 'mMainContainer'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mMainContainer = null;
  }
}
