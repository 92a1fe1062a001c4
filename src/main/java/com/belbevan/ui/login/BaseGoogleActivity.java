/*
 * Drives a Google sign-in for a logged-out screen, from choosing an account to opening the main
 * screen. A click checks connectivity, then either opens the Google account picker or, once an
 * email is known, locks orientation, shows a progress dialog and starts a GoogleAuthLoader whose
 * token reaches onEventMainThread and is sent in a GoogleSignInRequest. A successful sign-in
 * fetches the account and opens LoginActivity's main screen, while a 404 builds an Account with
 * GoogleAccountFromUserInfoLoader and sends a CreateAccountRequest whose success opens
 * RegisterActivity's main screen. Results from other activities only set flags, and onPostResume
 * acts on them; the email and id token survive recreation through saved state.
 */
package com.belbevan.ui.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.IntentCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.signin.model.SignInResult;
import com.belbevan.async.spice.requests.account.CreateAccountRequest;
import com.belbevan.async.spice.requests.account.GetAccountRequest;
import com.belbevan.async.spice.requests.signin.GoogleSignInRequest;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.common.BaseLoggedOutActivity;
import com.belbevan.ui.common.fragments.ProgressFragmentDialog;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.GreetUtils;
import com.belbevan.utils.ToastUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

import retrofit.RetrofitError;

public abstract class BaseGoogleActivity extends BaseLoggedOutActivity implements PendingRequestListener<Account>, RequestListener<Account> {

    /**
     * Loader IDs for the token loader and the create-account loader; an existing loader with the
     * ID is destroyed before restarting, so each attempt builds a fresh loader.
     */
    private static final int GOOGLE_AUTH_LOADER_ID = 15;
    private static final int GOOGLE_CREATE_ACCOUNT_LOADER_ID = 16;
    /**
     * Request codes matched in onActivityResult; the play-services code is shared by the Play
     * Services error dialog and the recoverable-auth intent, so both lead to the same follow-up.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
    private static final int REQUEST_CODE_RECOVER_FROM_CREATE_ACCOUNT_ERROR = 2002;
    /**
     * EXTRA_EMAIL keys both saved state and loader arguments; EXTRA_ID_TOKEN keys only saved
     * state.
     */
    private static final String EXTRA_ID_TOKEN = "extra_id_token";
    private static final String EXTRA_EMAIL = "extra_email";
    /**
     * Spice cache keys; the sign-in key lets readFromPreviousState re-attach
     * mSignInPendingRequestListener to a request still running after recreation.
     */
    private static final String GOOGLE_SIGNIN_ACCOUNT_CACHE_KEY = "google_signin_account_cache_key";
    private static final String GOOGLE_CREATE_ACCOUNT_REQUEST_CACHE_KEY = "google_create_account_cache_key";

    @Bind(R.id.login_google)
    Button mGoogleButton;
    @Inject
    Connectivity mConnectivity;
    /**
     * Email of the picked Google account; null makes startGoogleLogin show the picker first, and a
     * non-empty value makes each onPostResume retry the login.
     */
    String mEmail;
    /**
     * Id token from the last token load; its userDoesNotExist flag, set on a 404, stops
     * onRequestNotFound from retrying sign-in.
     */
    private GoogleAuthLoader.GoogleSignInResult mGoogleSignInResult;
    /**
     * True after a token is restored from saved state, so a missing pending request starts no new
     * sign-in; startGoogleSignInRequest sets it back to false.
     */
    boolean mInvokedFromPending;

    /**
     * Set from {@link #onActivityResult(int, int, Intent)}; the follow-up work is run in {@link #onPostResume()}.
     */
    boolean mGetUserNameOnPostResume;
    /**
     * Set when a recovery activity returns RESULT_OK; onPostResume then reruns the create-account
     * loader.
     */
    boolean mCreateGoogleAccountOnPostResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores email and token before resume, so onPostResume can pick up the login again.
        readFromPreviousState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // getGoogleText comes from the subclass; the button is read here, so it must already be
        // bound.
        mGoogleButton.setText(getGoogleText());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The create-account retry wins over the login retry; each flag is cleared before acting
        // so the work runs once per result.
        if (mCreateGoogleAccountOnPostResume) {
            mCreateGoogleAccountOnPostResume = false;
            Loader loader = getGoogleLoader(GOOGLE_CREATE_ACCOUNT_LOADER_ID);
            if (loader != null) {
                getSupportLoaderManager().destroyLoader(GOOGLE_CREATE_ACCOUNT_LOADER_ID);
            }
            startCreateAccountLoader();
        } else if (mGetUserNameOnPostResume || !TextUtils.isEmpty(mEmail)) {
            mGetUserNameOnPostResume = false;
            onGoogleLogin();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The token is set to null after a successful sign-in, so only a token still in use is
        // saved.
        if (mGoogleSignInResult != null && mGoogleSignInResult.idToken != null) {
            outState.putString(EXTRA_ID_TOKEN, mGoogleSignInResult.idToken);
        }
        if (!TextUtils.isEmpty(mEmail)) {
            outState.putString(EXTRA_EMAIL, mEmail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records results and sets flags; the follow-up waits for onPostResume, when fragment
        // transactions such as showing the progress dialog are allowed again.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // KEY_ACCOUNT_NAME holds the chosen account's email.
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                mGetUserNameOnPostResume = true;
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), R.string.pick_account, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_CREATE_ACCOUNT_ERROR) {
            if (resultCode == RESULT_OK) {
                // Clears the loaders' static handlingException flag before the create-account
                // loader is restarted.
                GoogleAccountFromUserInfoLoader.handlingException = false;
                mCreateGoogleAccountOnPostResume = true;
            } else {
                // Any other result ends the flow: dropping the email makes the next click show the
                // picker again.
                mEmail = null;
                dismissProgressDialog();
            }
        }
    }

    private void readFromPreviousState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_ID_TOKEN)) {
                mGoogleSignInResult = new GoogleAuthLoader.GoogleSignInResult();
                mGoogleSignInResult.idToken = savedInstanceState.getString(EXTRA_ID_TOKEN);
                // Marks the token as restored so onRequestNotFound does not start a second sign-in
                // if the old request is gone.
                mInvokedFromPending = true;
                // Re-attaches the listener to a sign-in still running under the same cache key; if
                // none is, onRequestNotFound is called.
                getSpiceManager().addListenerIfPending(SignInResult.class, GOOGLE_SIGNIN_ACCOUNT_CACHE_KEY, mSignInPendingRequestListener);
            }
            if (savedInstanceState.containsKey(EXTRA_EMAIL)) {
                mEmail = savedInstanceState.getString(EXTRA_EMAIL);
            }
        }
    }

    @OnClick(R.id.login_google)
    void onGoogleLogin() {
        logAnalyticsEvent("Google button clicked", "Action");
        startGoogleLogin();
    }

    /**
     * These three callbacks serve the create-account request, which is executed with this activity
     * as its listener.
     */
    @Override
    public void onRequestNotFound() {
        // DO NOTHING
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        dismissProgressDialog();
    }

    @Override
    public void onRequestSuccess(Account account) {
        // A new account goes to RegisterActivity's main screen; false marks the greeting as
        // visited.
        launchSignInServices();
        startMainActivity(this, RegisterActivity.REGISTER_MAIN_ACTIVITY, false);
    }

    /**
     * The cast assumes both loader IDs hold BaseGoogleLoader subclasses; returns null when no
     * loader with that ID exists.
     */
    protected BaseGoogleLoader getGoogleLoader(int id) {
        return (BaseGoogleLoader) getSupportLoaderManager().getLoader(id);
    }

    protected void showProgressDialogFragment() {
        ProgressFragmentDialog.newInstance().show(getSupportFragmentManager(), ProgressFragmentDialog.TAG);
    }

    /**
     * dismissAllowingStateLoss lets async callbacks close the dialog even after
     * onSaveInstanceState.
     */
    protected void dismissProgressDialog() {
        if (getSupportFragmentManager() == null) {
            return;
        }
        DialogFragment progressFragment = getProgressDialog();
        if (progressFragment != null) {
            progressFragment.dismissAllowingStateLoss();
        }
    }

    protected DialogFragment getProgressDialog() {
        return  (DialogFragment) getSupportFragmentManager().findFragmentByTag(ProgressFragmentDialog.TAG);
    }

    /**
     * Finishes this activity after launching the new task, then closes the progress dialog.
     */
    private void startMainActivity(Class<? extends Activity> classToStart) {
        startMainActivity(this, classToStart);
        finish();
        dismissProgressDialog();
    }

    public static void startMainActivity(Context context, Class<? extends Activity> classToStart) {
        startMainActivity(context, classToStart, true);
    }

    /**
     * showTip false flags the greeting as visited before launch; makeRestartActivityTask clears
     * the current task so classToStart becomes its root.
     */
    public static void startMainActivity(Context context, Class<? extends Activity> classToStart, boolean showTip) {
        if (!showTip) {
            GreetUtils.flagAsVisited(context);
        }
        Intent intentToBeNewRoot = new Intent(context, classToStart);
        ComponentName cn = intentToBeNewRoot.getComponent();
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        context.startActivity(mainIntent);
    }

    private void startGoogleLogin() {
        // Offline, only an info toast is shown; no picker or loader starts.
        if (isNetworkAvailable()) {
            if (mEmail == null) {
                pickUserAccount();
            } else {
                // Orientation is pinned so a rotation does not recreate the activity while the
                // dialog and loaders run.
                lockScreenOrientation();
                showProgressDialogFragment();
                Loader loader = getGoogleLoader(GOOGLE_AUTH_LOADER_ID);
                if (loader != null) {
                    getSupportLoaderManager().destroyLoader(GOOGLE_AUTH_LOADER_ID);
                }
                startGoogleAuthLoader();
            }
        } else {
            ToastUtils.showMessage(this, R.string.check_connectivity, ToastUtils.ToastStyle.INFO);
        }
    }

    private void lockScreenOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On API 18 and up the USER_ variants still let the sensor switch to the reverse
            // landscape or portrait.
            setRequestedOrientation((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean isNetworkAvailable() {
        // Injects on first use; the cast assumes the Application implements Injectator.
        if (mConnectivity == null) {
            ((Injectator) getApplication()).inject(this);
        }
        return mConnectivity.isNetworkAvailable(this);
    }

    private void pickUserAccount() {
        if (isPlayServicesAvailable()) {
            try {
                // Restricts the picker to Google accounts; the nulls mean no preselected account,
                // no account filter and default picker text.
                String[] accountTypes = new String[]{"com.google"};
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
                        false, null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
            } catch (android.content.ActivityNotFoundException e) {
                ToastUtils.showMessage(this, R.string.error_no_google, ToastUtils.ToastStyle.ALERT);
            }
        }
    }

    private boolean isPlayServicesAvailable() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (status) {
            case ConnectionResult.SUCCESS:
                return true;
            // Any non-success status shows Google's error dialog, whose result returns under the
            // play-services request code.
            default:
                showPlayServicesErrorDialog(status);
                return false;
        }
    }

    public void showPlayServicesErrorDialog(int statusCode) {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, statusCode, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
        dialog.show();
    }

    private void startGoogleAuthLoader() {
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL, mEmail);
        getSupportLoaderManager().restartLoader(GOOGLE_AUTH_LOADER_ID, args, mGoogleAuthLoaderCallback);
    }

    /**
     * onLoadFinished acts only on a null result; a token reaches the sign-in step through
     * onEventMainThread.
     */
    private LoaderManager.LoaderCallbacks<? extends GoogleAuthLoader.GoogleSignInResult> mGoogleAuthLoaderCallback = new LoaderManager.LoaderCallbacks<GoogleAuthLoader.GoogleSignInResult>() {
        @Override
        public Loader<GoogleAuthLoader.GoogleSignInResult> onCreateLoader(int id, Bundle args) {
            return new GoogleAuthLoader(BaseGoogleActivity.this, args.getString(EXTRA_EMAIL));
        }

        @Override
        public void onLoadFinished(Loader<GoogleAuthLoader.GoogleSignInResult> loader, GoogleAuthLoader.GoogleSignInResult data) {
            if (data == null) {
                dismissProgressDialog();
                ToastUtils.showMessage(BaseGoogleActivity.this, R.string.google_login_error, ToastUtils.ToastStyle.ALERT);
            }
        }

        @Override
        public void onLoaderReset(Loader<GoogleAuthLoader.GoogleSignInResult> loader) {
            // DO NOTHING
        }
    };

    /**
     * Stores the result even when it is null or has no token, but only a non-empty id token starts
     * the sign-in request.
     */
    public void onEventMainThread(GoogleAuthLoader.GoogleSignInResult googleSignInResult) {
        mGoogleSignInResult = googleSignInResult;
        if (googleSignInResult != null && !TextUtils.isEmpty(googleSignInResult.idToken)) {
            startGoogleSignInRequest();
        }
    }

    /**
     * Handles the recoverable error that fetchToken posts by opening Google's intent; its result
     * returns under the play-services request code.
     */
    public void onEventMainThread(UserRecoverableAuthException e) {
        Intent intent = e.getIntent();
        startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
    }

    private PendingRequestListener<SignInResult> mSignInPendingRequestListener = new PendingRequestListener<SignInResult>() {
        @Override
        public void onRequestNotFound() {
            // Resends only for a fresh token: not after a restore, not for an empty token and not
            // once the user is known to be missing.
            if (!mInvokedFromPending && !TextUtils.isEmpty(mGoogleSignInResult.idToken) && !mGoogleSignInResult.userDoesNotExist) {
                startGoogleSignInRequest();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            boolean exceptionHandled = false;
            boolean dismissProgressDialog = true;
            // Only HTTP errors with a response are sorted by status; anything else gets the
            // generic login-error toast.
            if (spiceException != null && spiceException.getCause() instanceof RetrofitError) {
                RetrofitError re = (RetrofitError) spiceException.getCause();
                if (re.getResponse() != null) {
                    switch (re.getResponse().getStatus()) {
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            exceptionHandled = true;
                            mGoogleSignInResult.userDoesNotExist = true;
                            // The account is unknown, so create it; the progress dialog stays up
                            startCreateAccountLoader();
                            dismissProgressDialog = false;
                            break;
                        case 422: // signin got a validation error
                            exceptionHandled = true;
                            ToastUtils.showMessage(BaseGoogleActivity.this, R.string.login_invalid_account, ToastUtils.ToastStyle.ALERT);
                            break;
                    }
                }
            }
            // e.g. a 500 matches no case, so the generic error toast shows and the dialog closes.
            if (!exceptionHandled) {
                ToastUtils.showMessage(BaseGoogleActivity.this, R.string.google_login_error, ToastUtils.ToastStyle.ALERT);
            }
            if (dismissProgressDialog) {
                dismissProgressDialog();
            }
        }

        @Override
        public void onRequestSuccess(SignInResult signInResult) {
            if (signInResult != null && signInResult.success) {
                // Fetches the account so its username can be saved; a false or null result only
                // closes the dialog.
                getSpiceManager().execute(new GetAccountRequest(), mGetAccountListener);
                // Clearing the token keeps it out of saved state and stops onRequestNotFound from
                // sending it again.
                mGoogleSignInResult.idToken = null;
            } else {
                dismissProgressDialog();
            }
        }
    };

    protected void startGoogleSignInRequest() {
        // Clears the restore marker so a later onRequestNotFound may resend.
        mInvokedFromPending = false;
        getSpiceManager().execute(new GoogleSignInRequest(mGoogleSignInResult.idToken), GOOGLE_SIGNIN_ACCOUNT_CACHE_KEY, -1L, mSignInPendingRequestListener);
    }

    /**
     * Reads mEmail at call time, so it must still hold the picked account.
     */
    protected void startCreateAccountLoader() {
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL, mEmail);
        getSupportLoaderManager().restartLoader(GOOGLE_CREATE_ACCOUNT_LOADER_ID, args, mGoogleCreateCallback);
    }

    private LoaderManager.LoaderCallbacks<? extends Account> mGoogleCreateCallback = new LoaderManager.LoaderCallbacks<Account>() {
        @Override
        public Loader<Account> onCreateLoader(int id, Bundle args) {
            return new GoogleAccountFromUserInfoLoader(BaseGoogleActivity.this, args.getString(EXTRA_EMAIL));
        }

        @Override
        public void onLoadFinished(Loader<Account> loader, Account data) {
            if (data != null) {
                // Copies the Google id token onto the built Account so CreateAccountRequest sends
                // it; a null Account sends nothing.
                data.idToken = mGoogleSignInResult.idToken;
                CreateAccountRequest createAccountRequest = new CreateAccountRequest(data);
                // This activity is the listener, so its onRequestSuccess opens the register screen
                // and its onRequestFailure closes the dialog.
                getSpiceManager().execute(createAccountRequest, GOOGLE_CREATE_ACCOUNT_REQUEST_CACHE_KEY, -1L, BaseGoogleActivity.this);
            }
        }

        @Override
        public void onLoaderReset(Loader<Account> loader) {
            // DO NOTHING
        }
    };

    public void onLoginSucceeded() {
        launchSignInServices();
        // The private overload finishes this activity and leaves the tip enabled.
        startMainActivity(LoginActivity.LOGIN_MAIN_ACTIVITY);
    }

    /**
     * String resource id for the Google button label, applied in onPostCreate.
     */
    protected abstract int getGoogleText();

    private RequestListener<Account> mGetAccountListener = new RequestListener<Account>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
        }

        @Override
        public void onRequestSuccess(Account account) {
            // The username is saved before leaving the screen; a null account only closes the
            // dialog.
            if (account != null) {
                SignInPreferences.saveUsername(BaseGoogleActivity.this, account.getUsername());
                onLoginSucceeded();
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
            }
        }
    };
}
