package com.belbevan.ui.login;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Fetches a Google ID token for the account email, for signing in to the server. A token is also
 * posted on the EventBus, which starts the sign-in request in BaseGoogleActivity.
 */
public class GoogleAuthLoader extends BaseGoogleLoader<GoogleAuthLoader.GoogleSignInResult> {

    /**
     * OAuth client id of the server the token is meant for.
     */
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    private static final String ID_TOKEN_SCOPE = "audience:server:client_id:" + SERVER_CLIENT_ID;

    public static class GoogleSignInResult {
        public String idToken;
        /**
         * Set once the server answers that no account exists for this token.
         */
        public boolean userDoesNotExist;
    }

    private GoogleSignInResult mResult;
    private boolean mLoaded;

    public GoogleAuthLoader(BaseGoogleActivity context, String email) {
        super(context, email);
    }

    /**
     * A loaded result is delivered again rather than fetched, so a restarted activity does not
     * sign in twice.
     */
    @Override
    protected void onStartLoading() {
        if (mLoaded) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    /**
     * Null when no token could be fetched. While the user resolves a recoverable error, the result
     * is empty and nothing is posted.
     */
    @Override
    public GoogleSignInResult loadInBackground() {
        GoogleSignInResult result = null;
        try {
            String idToken = fetchToken(ID_TOKEN_SCOPE);
            if (idToken != null) {
                result = new GoogleSignInResult();
                result.idToken = idToken;
                EventBus.getDefault().post(result);
            } else if (handlingException) {
                result = new GoogleSignInResult();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void deliverResult(GoogleSignInResult data) {
        mResult = data;
        mLoaded = true;
        super.deliverResult(data);
    }
}
