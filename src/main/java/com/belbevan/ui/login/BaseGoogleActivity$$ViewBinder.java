/*
 * Binds the Google login button for BaseGoogleActivity. After the parent binder runs, it looks up
 * the required login_google view, stores it in mGoogleButton and sends its clicks through a
 * debouncing listener to onGoogleLogin. unbind clears the field after the parent's unbind.
 */
package com.belbevan.ui.login;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity$$ViewBinder;

public class BaseGoogleActivity$$ViewBinder<T extends BaseGoogleActivity> extends OABaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the given description if the layout lacks this view, so every
    // layout used with this activity needs login_google.
    view = finder.findRequiredView(source, R.id.login_google, "field 'mGoogleButton' and method 'onGoogleLogin'");
    target.mGoogleButton = finder.castView(view, R.id.login_google, "field 'mGoogleButton'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onGoogleLogin();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mGoogleButton = null;
  }
}
