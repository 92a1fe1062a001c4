/*
 * Hosts the registration screen. On first creation it installs RegisterFragment and shows an up
 * arrow that finishes the activity; once RegisterFragment reports success it launches sign-in
 * services, opens the main screen and closes itself. It also relays image-picker and crop results
 * to the avatar fragment as EventBus events.
 */
package com.belbevan.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.belbevan.R;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.common.BaseHomeAsUpActivity;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseGoogleActivity {

    public static final Class<? extends Activity> REGISTER_MAIN_ACTIVITY = HealthPlanActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Skipped on recreation because the fragment manager restores the existing fragment, and
        // adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, RegisterFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected int getGoogleText() {
        return R.string.register_with_google;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout set through this method gets the up arrow; showHomeAsUp checks for a
        // missing action bar first.
        super.setContentView(layoutResID);
        showHomeAsUp();
    }

    private void showHomeAsUp() {
        if (getSupportActionBar() != null) {
            BaseHomeAsUpActivity.customizeHomeAsUp(this, getSupportActionBar());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomeClicked();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    protected void onHomeClicked() {
        finish();
    }


    public void onRegisterSucceeded() {
        launchSignInServices();
        startMainActivity(this, REGISTER_MAIN_ACTIVITY, false);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Crop results become HandleCrop events; any other successful result, such as a picked or
        // captured photo, becomes BeginCrop. super still runs so the base class sees the result as
        // well.
        if (requestCode == Crop.REQUEST_CROP) {
            EventBus.getDefault().post(new UploadAvatarFragment.HandleCrop(resultCode, result));
        } else if (resultCode == RESULT_OK) {
            EventBus.getDefault().post(new UploadAvatarFragment.BeginCrop(result));
        }
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Register";
    }
}
