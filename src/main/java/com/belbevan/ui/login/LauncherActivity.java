package com.belbevan.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.ui.common.BaseLoggedOutActivity;

/**
 * Entry point of the app. It has no UI: a stored auth token opens the main screen, anything else
 * the welcome screen, and this activity finishes.
 */
public class LauncherActivity extends BaseLoggedOutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SignInPreferences.hasAuthToken(this)) {
            // Starts the synchronization and the other signed-in services again, since a reboot or
            // an update cancels their alarms.
            launchSignInServices();
            BaseGoogleActivity.startMainActivity(this, LoginActivity.LOGIN_MAIN_ACTIVITY);
        } else {
            startActivity(new Intent(this, InitialActivity.class));
        }
        finish();
    }

    @Override
    protected boolean analyticsEnabledForActivity() {
        return false;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Launcher";
    }
}
