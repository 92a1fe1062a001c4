/*
 * Builds a new Account from Google's profile data in three steps on the loader's background
 * thread. fetchToken (from BaseGoogleLoader) gets an access token for the profile scope,
 * fetchUserInfo calls the user info endpoint with it, and the JSON answer fills the name and
 * avatar. deliverResult keeps the delivered value in mAccount and mLoaded, which onStartLoading
 * reads to hand back the earlier result instead of fetching again.
 */
package com.belbevan.ui.login;

import android.net.Uri;

import com.belbevan.model.greendao.Account;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the account to create for a Google user: the email it was started with, plus the name
 * and picture from Google's user info. Null when any step fails.
 */
public class GoogleAccountFromUserInfoLoader extends BaseGoogleLoader<Account> {

    private static final String USER_INFO_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private static final String USER_INFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo";

    private Account mAccount;
    private boolean mLoaded;

    public GoogleAccountFromUserInfoLoader(BaseGoogleActivity context, String email) {
        super(context, email);
    }

    /**
     * A loaded account is delivered again rather than fetched, so it is created only once.
     */
    @Override
    protected void onStartLoading() {
        if (mLoaded) {
            deliverResult(mAccount);
        } else {
            forceLoad();
        }
    }

    @Override
    public Account loadInBackground() {
        try {
            // A null token means no token came back; the method then falls through to return null.
            String accessToken = fetchToken(USER_INFO_SCOPE);
            if (accessToken != null) {
                JSONObject userInfo = fetchUserInfo(accessToken);
                if (userInfo != null) {
                    Account account = new Account();
                    account.setEmail(mEmail);
                    // optString with a null fallback leaves the field null when Google sends no
                    // such key.
                    account.setName(userInfo.optString("name", null));
                    account.setAvatar(userInfo.optString("picture", null));
                    return account;
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null unless Google answers 200.
     */
    private JSONObject fetchUserInfo(String accessToken) throws IOException, JSONException {
        // A system property with this key, when set, replaces USER_INFO_URL; otherwise the
        // constant is used.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("belbevan.google.userinfo.url", USER_INFO_URL) + "?access_token=" + Uri.encode(accessToken)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            // The "\A" delimiter makes the whole body one token. An empty body yields "", which
            // the JSONObject constructor rejects with a JSONException, so loadInBackground returns
            // null.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void deliverResult(Account data) {
        // A null result is cached as well, so after a failure a restart redelivers null rather
        // than trying again.
        mAccount = data;
        mLoaded = true;
        super.deliverResult(data);
    }
}
