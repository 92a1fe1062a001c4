/*
 * Response holder with a success flag, auth token, login and message.
 */
package com.belbevan.async.signin.model;

public class SignInResult {

    public boolean success;

    public String authToken;

    public String login;

    public String message;
}
