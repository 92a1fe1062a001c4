/*
 * Keeps a push registration ID in private preferences named "com.google.android.gcm", together
 * with the app version code and an expiry time. getRegistrationId treats the ID as valid only when
 * the stored version matches the running one and the expiry has not passed; otherwise it clears
 * the entry. The register methods check that Google Play services is available before queueing a
 * GcmRegisterRequest on the given SpiceManager. registerGcmSync asks FirebaseInstanceId for a
 * token and returns "" when none is obtained.
 */
package com.belbevan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belbevan.async.spice.requests.push.GcmRegisterRequest;
import com.octo.android.robospice.SpiceManager;

import java.io.IOException;

public final class PushGcmSupport {

    private PushGcmSupport() {}

    public static void registerIfNeeded(SpiceManager spiceManager, Context c) {
        if(needsRegister(c)) {
            // The request is sent only when no valid ID is stored, with null as its argument.
            spiceManager.execute(new GcmRegisterRequest(null), null);
        }
    }

    public static void registerIfSupported(SpiceManager spiceManager, Context c) {
        if(isSupported(c)) {
            // Sends whatever getRegistrationId returns, which may be "" after a stale entry was
            // cleared.
            spiceManager.execute(new GcmRegisterRequest(getRegistrationId(c)), null);
        }
    }

    public static boolean isSupported(Context c) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(c) == ConnectionResult.SUCCESS;
    }

    public static boolean needsRegister(Context c) {
        // Calls getRegistrationId, so this check can clear a stale entry as a side effect.
        return isSupported(c) && getRegistrationId(c).isEmpty();
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A stored ID is dropped when the app version changed or the server expiration time passed.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            clearRegistrationId(context);
            return "";
        } else {
            long expirationTime = prefs.getLong("onServerExpirationTime", -1);
            // A missing expiry reads as -1 and so always counts as passed; an ID saved with an
            // expiry of now plus seven days stays valid until then.
            if (System.currentTimeMillis() > expirationTime) {
                clearRegistrationId(context);
                return "";
            }
        }
        return registrationId;
    }

    public static String registrationId(Context context) {
        // Reads the stored value raw, with no version or expiry check and no clearing.
        return getGcmPreferences(context).getString("registration_id", "");
    }

    /**
     * commit() writes synchronously, so a following read sees the new values. An empty ID is stored with expiry -1, so it always reads as expired.
     */
    @SuppressLint("CommitPrefEdits")
    public static String setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // Ties the entry to this build, so an app update invalidates it at the next
        // getRegistrationId.
        int appVersion = getAppVersion(context);
        // Registrations expire after seven days
        long expirationTime = "".equals(regId) ? -1 : System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.putLong("onServerExpirationTime", expirationTime);
        editor.commit();
        return regId;
    }

    public static String clearRegistrationId(Context context) {
        return setRegistrationId(context, "");
    }

    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped, so callers see an unchecked RuntimeException.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String registerGcmSync(Context c) {
        String regId = null;
        try {
            // getToken blocks on network I/O, so this must run off the main thread; an IOException
            // is logged and the result falls back to "".
            regId = FirebaseInstanceId.getInstance().getToken("YOUR_SENDER_ID", "FCM");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (regId == null) {
            regId = "";
        }
        return regId;
    }
}
