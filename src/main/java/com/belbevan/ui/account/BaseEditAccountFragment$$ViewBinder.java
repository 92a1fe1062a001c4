/*
 * Binds the account form's views into a BaseEditAccountFragment and wires its main button. Name,
 * password, email and the main button are required, so a layout missing any of them makes the
 * finder fail with the quoted field description. The second email, the terms text and the terms
 * checkbox are optional and stay null when absent; the fragment checks them before use. unbind
 * clears all seven fields so the fragment holds no views once its view is gone.
 */
package com.belbevan.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class BaseEditAccountFragment$$ViewBinder<T extends BaseEditAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_account_name, "field 'mNameEditText'");
    target.mNameEditText = finder.<EditText>castView(view, R.id.edit_account_name, "field 'mNameEditText'");
    view = finder.findRequiredView(source, R.id.edit_account_password, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.<EditText>castView(view, R.id.edit_account_password, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.edit_account_email, "field 'mEmailEditText'");
    target.mEmailEditText = finder.<EditText>castView(view, R.id.edit_account_email, "field 'mEmailEditText'");
    view = finder.findOptionalView(source, R.id.edit_account_email_second, null);
    target.mSecondEmailEditText = finder.<EditText>castView(view, R.id.edit_account_email_second, "field 'mSecondEmailEditText'");
    view = finder.findOptionalView(source, R.id.edit_account_register_tv_terms_and_privacy, null);
    target.mTvTermsAndPrivacy = finder.<TextView>castView(view, R.id.edit_account_register_tv_terms_and_privacy, "field 'mTvTermsAndPrivacy'");
    view = finder.findOptionalView(source, R.id.edit_account_checkbox_terms_and_privacy, null);
    target.mCheckBoxTermsAndPrivacy = finder.<CheckBox>castView(view, R.id.edit_account_checkbox_terms_and_privacy, "field 'mCheckBoxTermsAndPrivacy'");
    // The description names both the field and the click method, because this one view serves
    // both.
    view = finder.findRequiredView(source, R.id.edit_account_button, "field 'mMainButton' and method 'onMainButtonClicked'");
    target.mMainButton = finder.<Button>castView(view, R.id.edit_account_button, "field 'mMainButton'");
    // Debounced so a quick double tap does not submit the form twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMainButtonClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mNameEditText = null;
    target.mPasswordEditText = null;
    target.mEmailEditText = null;
    target.mSecondEmailEditText = null;
    target.mTvTermsAndPrivacy = null;
    target.mCheckBoxTermsAndPrivacy = null;
    target.mMainButton = null;
  }
}
