/*
 * Base for the account sign-up and edit forms. onViewCreated adds an avatar picker child fragment
 * on first creation only, labels the main button and makes the terms text clickable. A main-button
 * click runs the subclass's formValidates, then checks the network and the optional terms box
 * before calling onButtonClickedAndAccountValidated. The name, email and password validation
 * callbacks overridden here write into mAccount, so a subclass must set mAccount before they run.
 * Requests go through executeRequest under one fixed cache key, which onStart uses to reattach to
 * a pending request so the progress dialog still gets dismissed.
 */
package com.belbevan.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.login.BaseLoginFragment;
import com.belbevan.ui.login.UploadAvatarFragment;
import com.belbevan.utils.ToastUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class BaseEditAccountFragment extends BaseLoginFragment implements PendingRequestListener<Account>, RequestListener<Account> {

    /**
     * Tag for the avatar child fragment, used both to add it and to find it again.
     */
    protected static final String AVATAR_FRAGMENT_TAG = "avatar_fragment_tag";

    @Bind(R.id.edit_account_email)
    protected EditText mEmailEditText;

    @Bind(R.id.edit_account_email_second)
    protected EditText mSecondEmailEditText;

    @Bind(R.id.edit_account_name)
    protected EditText mNameEditText;

    @Bind(R.id.edit_account_password)
    protected EditText mPasswordEditText;

    @Bind(R.id.edit_account_register_tv_terms_and_privacy)
    protected TextView mTvTermsAndPrivacy;

    @Bind(R.id.edit_account_button)
    protected Button mMainButton;

    @Bind(R.id.edit_account_checkbox_terms_and_privacy)
    protected CheckBox mCheckBoxTermsAndPrivacy;

    /**
     * Collects the form's values; it is null until a subclass sets it, and the validation
     * callbacks and validateSecondEmail dereference it.
     */
    protected Account mAccount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_edit_account);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on first creation: after a restore the child fragment manager already holds the
        // avatar fragment, and replacing it would swap in a fresh instance.
        if (savedInstanceState == null) {
            final Fragment avatarFragment = createAvatarFragment();
            // createAvatarFragment may be overridden to return null, in which case no picker is
            // added.
            if (null != avatarFragment)
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.register_avatar_fragment_holder, avatarFragment, AVATAR_FRAGMENT_TAG)
                        .commit();
        }
        // The subclass chooses the label of the main button.
        mMainButton.setText(getMainButtonStringResId());
        if (mTvTermsAndPrivacy != null)
            customTextView(mTvTermsAndPrivacy);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Reattaches to a request started before a restart, so its outcome still dismisses the
        // progress dialog; if none is pending, onRequestNotFound dismisses it.
        getSpiceManager().addListenerIfPending(Account.class, "create_account_cache_key", this);
    }


    @Override
    public void onRequestNotFound() {
        // All outcomes here only close the dialog; a subclass that needs the account or the error
        // overrides these methods.
        dismissProgressDialog();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        dismissProgressDialog();
    }

    @Override
    public void onRequestSuccess(Account account) {
        dismissProgressDialog();
    }

    protected void executeRequest(BaseRetrofitRequest request) {
        showProgressDialogFragment();
        // Uses the same cache key as onStart, so a request that is still running can be found
        // again after a restart.
        getSpiceManager().execute(request, "create_account_cache_key", -1L, this);
    }


    /**
     * Creates the fragment used to pick the avatar
     */
    protected Fragment createAvatarFragment() {
        return UploadAvatarFragment.newInstance();
    }

    protected Uri getAvatarUri() {
        final UploadAvatarFragment avatarFragment = getUploadAvatarFragment();
        return avatarFragment != null ? avatarFragment.getAvatarUri() : null;
    }

    protected boolean hasNewAvatar() {
        // False when no avatar fragment is attached.
        return getUploadAvatarFragment() != null ? getUploadAvatarFragment().containsNewAvatar() : false;
    }



    protected UploadAvatarFragment getUploadAvatarFragment() {
        // Null when createAvatarFragment returned null and nothing was added under the tag.
        return (UploadAvatarFragment) getChildFragmentManager().findFragmentByTag(AVATAR_FRAGMENT_TAG);

    }

    @OnClick(R.id.edit_account_button)
    void onMainButtonClicked() {
        onProcessMainClick();
    }


    /**
     * Warns the user the button can't do its work because no internet connection exists
     */
    private void warnNoConnectivity() {
        ToastUtils.showMessage(getActivity(), R.string.action_needs_connectivity, ToastUtils.ToastStyle.INFO);
    }


    /**
     * Process a click on the main button
     */
    protected void onProcessMainClick() {

        if (formValidates()) {
           if (isNetworkAvailable()) {
                // A missing checkbox counts as accepted, so forms without terms skip this check.
                if (mCheckBoxTermsAndPrivacy == null || (mCheckBoxTermsAndPrivacy != null && mCheckBoxTermsAndPrivacy.isChecked())) {
                    onButtonClickedAndAccountValidated();
                }
                else {
                    ToastUtils.showMessage(getActivity(), R.string.signup_checkbox_error, ToastUtils.ToastStyle.INFO);
                }
            }
            else
                warnNoConnectivity();
        }
    }


    /**
     * Checks the form fields
     *
     * @return true if the form validates and is correct to send to the server
     */
    protected abstract boolean formValidates();

    protected abstract void onButtonClickedAndAccountValidated();

    protected abstract int getMainButtonStringResId();


    /**
     * Returns true when the field is absent. An empty field fails without an error message.
     * Otherwise the text must equal mAccount's email, so the email must have been stored by
     * onEmailValidated first. Example: with a stored email a@b, typing a@b passes and clears the
     * error, while a@c sets the mismatch error and returns false.
     */
    protected boolean validateSecondEmail() {
        boolean valid = true;
        if (null != mSecondEmailEditText) {
            if (editTextHasContent(mSecondEmailEditText)) {
                final String secondEmailString = mSecondEmailEditText.getText().toString();
                if ((!TextUtils.isEmpty(mAccount.getEmail()) || TextUtils.isEmpty(secondEmailString))
                        && mAccount.getEmail().equals(secondEmailString)) {
                    mSecondEmailEditText.setError(null);
                } else {
                    mSecondEmailEditText.setError(getString(R.string.email_not_equal_validation_error));
                    valid = false;
                }
            } else {
                valid = false;
            }

        }

        return valid;
    }

    @Override
    protected void onEmailValidated(String validatedEmail) {
        // Stored so validateSecondEmail can compare the confirmation field against it.
        mAccount.setEmail(validatedEmail);
    }

    @Override
    protected void onPasswordValidated(String validatedPassword) {
        mAccount.password = validatedPassword;
    }

    @Override
    protected void onNameValidated(String validatedName) {
        mAccount.setName(validatedName);
    }


    /**
     * Builds part1 followed by the terms and privacy link texts, each padded by a space on both
     * sides. Each span runs from one character past the leading space up to, but not including,
     * the trailing space. Example: with part1 of length 10 and a terms text of 5, " T " fills
     * 10..16, the length becomes 17, and the span 11..16 covers exactly the terms text.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                getString(R.string.signup_terms_of_use_and_privacy_policy_part1));
        spanTxt.append(" " + getString(R.string.signup_terms_of_use) + " ");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                openTermsOfUse();
            }
        }, spanTxt.length() - getString(R.string.signup_terms_of_use).length() - 1,
                spanTxt.length() - 1, 0);
        spanTxt.append(" & ");
        spanTxt.append(" " + getString(R.string.signup_privacy_policy) + " ");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacy();
            }
        }, spanTxt.length() - getString(R.string.signup_privacy_policy).length() - 1,
                spanTxt.length() - 1, 0);
        // Without this movement method the spans are shown but taps on them do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);

    }

    private void openTermsOfUse() {
        // Opens the page in whatever app handles ACTION_VIEW for the link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://app.example/pages/terms.html"));
        getActivity().startActivity(i);
    }

    private void openPrivacy() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://app.example/pages/privacy.html"));
        getActivity().startActivity(i);
    }

}
