/*
 * Wires LoginFragment's views after its layout is inflated. bind looks up the email and password
 * fields by id and stores them on the fragment, then attaches click listeners that call
 * standardLogin, onForgotPasswordClick and onFeedbackPressed. unbind clears only the two field
 * references and leaves the listeners on the views.
 */
package com.belbevan.ui.login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so each of these
    // ids must exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.login_email, "field 'mEmailEditText'");
    target.mEmailEditText = finder.castView(view, R.id.login_email, "field 'mEmailEditText'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.login_password, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.login_action, "method 'standardLogin'");
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap on the
    // login button sends one sign-in request.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.standardLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.login_forgot_password, "method 'onForgotPasswordClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onForgotPasswordClick();
        }
      });
    view = finder.findRequiredView(source, R.id.login_send_feedback, "method 'onFeedbackPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFeedbackPressed();
        }
      });
  }
  @Override public void unbind(T target) {
    target.mEmailEditText = null;
    target.mPasswordEditText = null;
  }
}
