// Stand-in for Google auth (Play services, not served here): a token request that failed for good.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
