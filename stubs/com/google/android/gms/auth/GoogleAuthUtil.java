// Stand-in for Google auth (Play services, not served here): issues a token for an account as "google:" + the account e-mail.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    /**
     * Tokens are this prefix followed by the account name (the e-mail), whatever the scope, so a
     * server stand-in reads the e-mail back by dropping the prefix.
     */
    public static final String TOKEN_PREFIX = "google:";

    private GoogleAuthUtil() {
    }

    /**
     * Consent counts as given, so no UserRecoverableAuthException is raised; an empty account
     * name fails for good.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return TOKEN_PREFIX + accountName;
    }
}
