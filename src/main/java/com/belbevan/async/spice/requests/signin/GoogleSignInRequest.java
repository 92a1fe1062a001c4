/*
 * Sign-in with a Google auth token: the token is wrapped once at construction and posted to the
 * same login endpoint as password sign-in, with storing and error handling inherited from
 * BaseSignInRequest.
 */
package com.belbevan.async.spice.requests.signin;

import com.belbevan.async.signin.model.GoogleSignInBody;
import com.belbevan.async.signin.model.SignInResult;

public class GoogleSignInRequest extends BaseSignInRequest {
    GoogleSignInBody mGoogleSignInBody;

    public GoogleSignInRequest(String authToken) {
        mGoogleSignInBody= new GoogleSignInBody(authToken);
    }

    @Override
    protected SignInResult getSignInResult() {
        return getService().googleLogin(mGoogleSignInBody);
    }
}
