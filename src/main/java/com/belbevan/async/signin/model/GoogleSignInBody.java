/*
 * Request body that pairs the fixed provider "google" with an ID token.
 */
package com.belbevan.async.signin.model;

public class GoogleSignInBody {

    public String provider = "google";

    public String idToken;

    public GoogleSignInBody(String idToken) {
        this.idToken = idToken;
    }
}
