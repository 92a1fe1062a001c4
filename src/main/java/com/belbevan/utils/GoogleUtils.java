package com.belbevan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belbevan.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services checks and the invitation to join the app.
 */
public final class GoogleUtils {

    private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 9000;

    private GoogleUtils() {}

    public static boolean isPlayServicesAvailable(Activity activity) {
        return isPlayServicesAvailable(activity, true);
    }

    /**
     * With showDialog, a missing, disabled or outdated Play services shows Google's error dialog,
     * which offers the fix when there is one.
     */
    public static boolean isPlayServicesAvailable(Activity activity, boolean showDialog) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS && showDialog && !activity.isFinishing()) {
            Dialog dialog = googleApiAvailability.getErrorDialog(activity, status,
                    REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
            if (dialog != null) {
                dialog.show();
            }
        }
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * An invitation carrying the app's download link, sent through whatever app the user picks.
     */
    public static Intent getInviteIntent(Activity activity) {
        return Intent.createChooser(Utils.createShareIntent(activity), activity.getText(R.string.invite_title));
    }
}
