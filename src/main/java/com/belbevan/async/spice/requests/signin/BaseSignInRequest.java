/*
 * Template for sign-in requests: subclasses make the actual call in getSignInResult, and the base
 * class runs it only when a network is available. After a result arrives, the base class stores
 * the token, clears viewed sections if the user changed, then stores the login and timestamp.
 * Offline, the result is null and nothing is stored.
 */
package com.belbevan.async.spice.requests.signin;

import android.text.TextUtils;

import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.signin.model.SignInResult;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;

import retrofit.RetrofitError;

abstract public class BaseSignInRequest extends BaseRetrofitRequest<SignInResult> {

    public BaseSignInRequest() {
        super(SignInResult.class);
    }

    @Override
    public SignInResult loadDataFromNetwork() {
        SignInResult signInResult = null;
        try {
            if (isNetworkAvailable()) {
                signInResult = getSignInResult();
                onSignInResultReceiveid(signInResult);
            }


        } catch(RetrofitError re) {
            // Subclasses may override onRetrofitError to swallow the error, in which case null is
            // returned; the default rethrows it.
            onRetrofitError(re);
        }
        return signInResult;
    }

    protected void onRetrofitError(RetrofitError re) {
        throw  re;
    }

    protected void onSignInResultReceiveid(SignInResult signInResult) {
        if(signInResult != null ) {
            SignInPreferences.saveAuthToken(getApplication(), signInResult.authToken);
            // Must run before saveLogin because it compares against the stored login; after
            // saving, both would match and the clear could never happen.
            clearViewedSectionsOnNewUser(signInResult);
            SignInPreferences.saveLogin(getApplication(), signInResult.login);
            SignInPreferences.touchLoginTimestamp(getApplication());
        }
    }

    private void clearViewedSectionsOnNewUser(SignInResult signInResult) {
        String previousLogin = SignInPreferences.getLogin(getApplication());
        // Clears only when a different user signs in: stored "user1" with new "user2" clears,
        // while an empty stored login, as on a first sign-in, keeps the sections.
        if(!TextUtils.isEmpty(previousLogin) && !previousLogin.equals(signInResult.login)) {
            SectionViewedPreferences.clear(getApplication());
        }
    }

    abstract protected SignInResult getSignInResult();
}
