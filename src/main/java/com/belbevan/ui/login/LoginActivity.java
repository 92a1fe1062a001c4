/*
 * The login screen builds on BaseGoogleActivity rather than BaseHomeAsUpActivity, so it copies the
 * Up behaviour by hand. setContentView applies the home-as-up look, and Up finishes the activity.
 * onCreate adds the fragment only on a fresh start.
 */
package com.belbevan.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.common.BaseHomeAsUpActivity;

/**
 * Hosts LoginFragment under the Google sign-in button. Either way of signing in ends in
 * onLoginSucceeded, which opens LOGIN_MAIN_ACTIVITY.
 */
public class LoginActivity extends BaseGoogleActivity implements LoginFragment.LoginListener {

    /**
     * LauncherActivity opens this same class for a user who already has a token.
     */
    public static final Class<? extends Activity> LOGIN_MAIN_ACTIVITY = DiaryActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // After recreation the fragment manager restores the fragment with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The action bar is null when the theme or layout gives none, and customizing it would
        // then fail.
        if (getSupportActionBar() != null) {
            BaseHomeAsUpActivity.customizeHomeAsUp(this, getSupportActionBar());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing returns to whichever screen started the login, instead of navigating to a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getGoogleText() {
        // This is the label of the Google sign-in button in the base layout.
        return R.string.login_with_google;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Login";
    }
}
