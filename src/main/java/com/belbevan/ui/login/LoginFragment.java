/*
 * Runs the email and password sign-in screen. A tap on the login button validates the form, shows
 * a progress dialog and runs a sign-in request under a fixed key. On success a second request
 * fetches the account, saves its username and tells the host activity, and only then is the dialog
 * dismissed. onStart re-attaches this fragment to a sign-in request still running under that key,
 * so a result that arrives after the view is rebuilt still reaches it. Failures are turned into
 * toasts according to the HTTP status.
 */
package com.belbevan.ui.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.signin.model.SignInResult;
import com.belbevan.async.spice.requests.account.GetAccountRequest;
import com.belbevan.async.spice.requests.signin.SignInRequest;
import com.belbevan.model.greendao.Account;
import com.belbevan.utils.ToastUtils;
import com.belbevan.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public class LoginFragment extends BaseLoginFragment implements PendingRequestListener<SignInResult>, RequestListener<SignInResult> {
    @Bind(R.id.login_email)
    EditText mEmailEditText;

    @Bind(R.id.login_password)
    EditText mPasswordEditText;

    /**
     * Host activities implement this to learn that sign-in and the account fetch both succeeded;
     * other hosts are not told.
     */
    public interface LoginListener {
        void onLoginSucceeded();
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The key must match the one standardLogin uses; when no request is pending,
        // onRequestNotFound dismisses the progress dialog.
        getSpiceManager().addListenerIfPending(SignInResult.class, "standard_login_request", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_login);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pre-fills the email with the last saved login so the user only has to type the password.
        if (!TextUtils.isEmpty(SignInPreferences.getLogin(getActivity()))) {
            mEmailEditText.setText(SignInPreferences.getLogin(getActivity()));
        }
    }

    @OnClick(R.id.login_action)
    void standardLogin() {
        // Runs only when both the network check and the form check pass; otherwise no dialog is
        // shown and no request is sent.
        if (verifyNetworkIsAvailable() && isValidForm()) {
            String email = mEmailEditText.getText().toString();
            String password = mPasswordEditText.getText().toString();
            showProgressDialogFragment();
            SignInRequest signInRequest = new SignInRequest(email, password);
            getSpiceManager().execute(signInRequest, "standard_login_request", -1L, this);
        }
    }

    @OnClick(R.id.login_forgot_password)
    void onForgotPasswordClick() {
        if (verifyNetworkIsAvailable() && validateEmail(mEmailEditText)) {
            String email = mEmailEditText.getText().toString();
            // Uri.encode escapes reserved characters, so an address such as a+b@host goes into the
            // query as a%2Bb%40host instead of breaking it.
            Utils.openUrl(getActivity(), "https://app.example/accounts/password/new?platform=android&email=" + Uri.encode(email));
        }
    }

    @OnClick(R.id.login_send_feedback)
    void onFeedbackPressed() {
        Utils.sendEmail(getActivity(), "feedback@app.example", R.string.login_feedback_subject);
    }

    private boolean isValidForm() {
        // Uses & rather than && so both validations run even when the email check fails.
        return validateEmail(mEmailEditText) & editTextHasContent(mPasswordEditText);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        dismissProgressDialog();
        // ignore failures once the fragment is no longer attached
        if (isAdded()) {
            // Only a RetrofitError that carries an HTTP response is inspected; a transport failure
            // has no response and falls through to the generic toast.
            boolean errorHandled = false;
            if (spiceException.getCause() instanceof RetrofitError
                    && ((RetrofitError) spiceException.getCause()).getResponse() != null) {
                switch (((RetrofitError) spiceException.getCause()).getResponse().getStatus()) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        ToastUtils.showMessage(getActivity(), R.string.login_invalid_username_or_password, ToastUtils.ToastStyle.ALERT);
                        errorHandled = true;
                        break;
                    // A 422 is handled only when the body parses and its message contains the
                    // account-type text; any other 422 gets the generic toast.
                    case 422:
                        SignInResult signInResult = (SignInResult) ((RetrofitError) spiceException.getCause()).getBodyAs(SignInResult.class);
                        if (signInResult != null && !TextUtils.isEmpty(signInResult.message)
                                && signInResult.message.contains("Invalid or missing account type")) {
                            errorHandled = true;
                            ToastUtils.showMessage(getActivity(), R.string.login_invalid_account, ToastUtils.ToastStyle.ALERT);
                        }
                        break;
                }
            }
            if (!errorHandled) {
                Toast.makeText(getActivity().getApplicationContext(), "Unable to reach the server",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sign-in alone does not finish the flow: the progress dialog stays up while the account
     * request runs, and mGetAccountListener closes it.
     */
    @Override
    public void onRequestSuccess(SignInResult signInResult) {
        // get current account info
        getSpiceManager().execute(new GetAccountRequest(), mGetAccountListener);
    }

    /**
     * On failure the dialog closes but the host is not notified, so the user stays on this screen.
     * On success the username is saved when an account came back, and the host is notified even
     * when it is null.
     */
    private RequestListener<Account> mGetAccountListener = new RequestListener<Account>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(Account account) {
            dismissProgressDialog();
            if (account != null) {
                SignInPreferences.saveUsername(getActivity(), account.getUsername());
            }

            if (getActivity() instanceof LoginListener) {
                ((LoginListener) getActivity()).onLoginSucceeded();
            }
        }
    };

    @Override
    public void onRequestNotFound() {
        dismissProgressDialog();
    }
}
