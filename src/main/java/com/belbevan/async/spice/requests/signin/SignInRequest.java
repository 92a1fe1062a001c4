/*
 * Password sign-in that rejects a null or empty username or password in the constructor, so a bad
 * request fails with IllegalArgumentException before it is ever run; valid credentials are posted
 * to the login endpoint.
 */
package com.belbevan.async.spice.requests.signin;

import android.text.TextUtils;

import com.belbevan.async.signin.model.SignInBody;
import com.belbevan.async.signin.model.SignInResult;

public class SignInRequest extends BaseSignInRequest {
    private SignInBody mSignInBody;

    public SignInRequest(String username, String password) {
        if(TextUtils.isEmpty(username)) {
            throw new IllegalArgumentException("Username can't be blank");
        }
        if(TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Password can't be blank");
        }
        mSignInBody = new SignInBody(username, password);
    }
    @Override
    protected SignInResult getSignInResult() {
        return getService().login(mSignInBody);
    }
}
