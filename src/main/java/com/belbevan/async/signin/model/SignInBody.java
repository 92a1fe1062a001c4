/*
 * Request body carrying a login and password, both set by the constructor.
 */
package com.belbevan.async.signin.model;

public class SignInBody {

    public String login;

    public String password;

    public SignInBody(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
