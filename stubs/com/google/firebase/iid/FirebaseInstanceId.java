// Stand-in for Firebase instance ID (not served here): a per-install ID and push tokens derived from it, the app and the request.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    /** Random once per install, kept in the app's preferences. */
    private final String mId;
    private final String mPackageName;

    private FirebaseInstanceId(Context app) {
        mPackageName = app == null ? "" : app.getPackageName();
        if (app == null) {
            mId = UUID.randomUUID().toString();
        } else {
            SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            mId = id;
        }
    }

    /**
     * The instance of the running app, found as the host's default app is.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(currentApplication());
        }
        return sInstance;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A token for the sender (authorizedEntity) and scope: "ID:scope:sender@package". Blocking in
     * the real library, so it is refused on the main thread as there.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        return mId + ":" + scope + ":" + authorizedEntity + "@" + mPackageName;
    }
}
