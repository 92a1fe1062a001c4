// Stand-in for Google auth (Play services, not served here): a token request the user can fix through the screen its intent opens.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    /**
     * A copy, so callers cannot change the one kept here.
     */
    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
