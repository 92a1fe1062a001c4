/*
 * Butter Knife generated binder. After the parent binder runs, it looks up the required view
 * form_no in the source and assigns it to the weight screen's no-button field. On unbind it clears
 * that field after the parent's unbind.
 */
package com.belbevan.ui.notification_landing;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.belbevan.R;

// Generated code from Butter Knife. Do not modify!
public class WeightPendingPrescriptionsActivity$$ViewBinder<T extends com.belbevan.ui.notification_landing.WeightPendingPrescriptionsActivity> extends com.belbevan.ui.notification_landing.BaseYesNoPendingPrescriptionsActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.form_no, "field 'mNoButton'");
    target.mNoButton = finder.castView(view, R.id.form_no, "field 'mNoButton'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mNoButton = null;
  }
}
