/*
 * Static accessors over the private "signin_preferences" SharedPreferences, holding the login,
 * auth token, username and a login timestamp. Every write opens a new editor and commits it with
 * apply(), so the disk write is asynchronous while later reads see the new value. hasAuthToken is
 * the sign-in check other classes rely on.
 */
package com.belbevan.async.signin;

import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTimeUtils;

/**
 * Declared abstract and used only through its static methods.
 */
public abstract class SignInPreferences {

    public static void touchLoginTimestamp(Context context) {
        getPrefsEditor(context).putLong("prefs_login_timestamp", DateTimeUtils.currentTimeMillis()).apply();
    }

    public static long getLoginTimestamp(Context context) {
        // Long.MAX_VALUE is returned when touchLoginTimestamp has never run.
        final long loginTimestamp = getPrefs(context).getLong("prefs_login_timestamp", Long.MAX_VALUE);
        return loginTimestamp;
    }

    public static void saveLogin(Context context, String login) {
        getPrefsEditor(context).putString("login", login).apply();
    }

    public static String getLogin(Context context) {
        return getPrefs(context).getString("login", null);
    }

    public static void saveAuthToken(Context context, String authToken) {
        getPrefsEditor(context).putString("authtoken", authToken).apply();
    }

    public static String getAuthToken(Context context) {
        return getPrefs(context).getString("authtoken", null);
    }

    public static boolean hasAuthToken(Context context) {
        final String authToken = getAuthToken(context);
        // An empty token counts as no token, so an empty save reads as signed out.
        return authToken != null && !authToken.isEmpty();
    }

    public static void saveUsername(Context context, String username) {
        getPrefsEditor(context).putString("username", username).apply();
    }

    public static String getUsername(Context context) {
        // Defaults to an empty string, while getLogin defaults to null.
        return getPrefs(context).getString("username", "");
    }

    public static void clearLeavingEmail(Context context) {
        // Removes only the token and username; the login and the timestamp stay, and hasAuthToken
        // then returns false.
        getPrefsEditor(context).remove("authtoken").remove("username").apply();
    }

    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("signin_preferences", Context.MODE_PRIVATE);
    }
}
