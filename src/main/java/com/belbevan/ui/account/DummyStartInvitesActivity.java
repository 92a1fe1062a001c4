/*
 * When Play Services are available, launches the invitation screen from GoogleUtils and shows an
 * alert if no activity can handle that intent. It then finishes itself, so it shows no screen of
 * its own.
 */
package com.belbevan.ui.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.belbevan.R;
import com.belbevan.utils.GoogleUtils;
import com.belbevan.utils.ToastUtils;

public final class DummyStartInvitesActivity extends Activity {
    private static final String TAG = DummyStartInvitesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GoogleUtils.isPlayServicesAvailable(this)) {
            Intent intent = GoogleUtils.getInviteIntent(this);

            try {
                startActivityForResult(intent, 0);
            } catch (final ActivityNotFoundException e) {
                // The alert is shown on this activity's context just before it finishes.
                ToastUtils.showMessage(this, R.string.something_went_wrong, ToastUtils.ToastStyle.ALERT);
            }
        }
        finish();
    }
}
