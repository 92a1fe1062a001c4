/*
 * Account-creation form built on BaseEditAccountFragment. The main button first checks the
 * network, then formValidates builds a new Account from the fields and the avatar, and
 * onButtonClickedAndAccountValidated sends it as a CreateAccountRequest. A response with an auth
 * token hands control to RegisterActivity, and a 403 response means the account already exists.
 */
package com.belbevan.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.belbevan.R;
import com.belbevan.async.spice.requests.account.CreateAccountRequest;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.account.BaseEditAccountFragment;
import com.belbevan.utils.ToastUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public class RegisterFragment extends BaseEditAccountFragment {
    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }


    @Override
    protected Fragment createAvatarFragment() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only one avatar fragment is kept in the holder. An existing one is reused when the
        // view is created again.
        if (getChildFragmentManager().findFragmentByTag("avatar_fragment_tag") == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.extra_avatar_fragment_holder, RegisterAvatarFragment.newInstance(), "avatar_fragment_tag")
                    .commit();
        }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        super.onRequestFailure(spiceException);

        // super handles the failure first; this then adds a toast, the duplicate-account message
        // for a 403 and the generic message for anything else, including errors without an HTTP
        // response.
        if (errorIs403Forbidden(spiceException)) {
            ToastUtils.showMessage(getActivity(), R.string.account_already_exists, ToastUtils.ToastStyle.ALERT);
        } else {
            ToastUtils.showMessage(getActivity(), R.string.unknown_error, ToastUtils.ToastStyle.ALERT);
        }

    }

    private boolean errorIs403Forbidden(SpiceException spiceException) {
        boolean forbidden = false;
        // Each step is null-checked, so a missing exception, cause or response counts as not
        // forbidden instead of throwing.
        if (spiceException != null && spiceException.getCause() != null
                && spiceException.getCause() instanceof RetrofitError) {
            RetrofitError re = (RetrofitError) spiceException.getCause();
            if (re.getResponse() != null && HttpURLConnection.HTTP_FORBIDDEN == re.getResponse().getStatus()) {
                forbidden = true;
            }
        }
        return forbidden;
    }

    @Override
    public void onRequestSuccess(Account account) {
        super.onRequestSuccess(account);
        // Only an account that carries a non-empty auth token counts as registered, and only a
        // RegisterActivity host is told.
        if (account != null && !TextUtils.isEmpty(account.authToken) && getActivity() instanceof RegisterActivity) {
            ((RegisterActivity) getActivity()).onRegisterSucceeded();
        }
    }

    @Override
    protected boolean formValidates() {
        // A fresh Account is made on every validation pass. The &= chain does not short-circuit,
        // so all four checks run even after an earlier one has failed.
        mAccount = new Account();
        boolean validationSucceeded = validateName(mNameEditText);
        validationSucceeded &= validateEmail(mEmailEditText);
        validationSucceeded &= validateSecondEmail();
        validationSucceeded &= validatePassword(mPasswordEditText);

        mAccount.avatarUri = getAvatarUri();

        return validationSucceeded;
    }

    @Override
    protected void onProcessMainClick() {
        // test connectivity if creating an account
        if (verifyNetworkIsAvailable()) {
            super.onProcessMainClick();
        }
    }

    @Override
    protected void onButtonClickedAndAccountValidated() {
        // Sends the Account as last built by formValidates.
        executeRequest(new CreateAccountRequest(mAccount));
    }

    @Override
    protected int getMainButtonStringResId() {
        return R.string.create_account;
    }
}
