/*
 * Static helpers that read and write one private preferences file, which holds settings such as
 * whether notifications are aggregated.
 */
package com.belbevan.async.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class OAPreferences {

    public static final String OA_PREFERENCES = "oa_preferences";
    public static final String NOTIFICATIONS_AGGREGATED_KEY = "notifications_aggregated_key";

    public static void clear(Context context) {
        // apply writes asynchronously, so a read straight afterwards in another process may still
        // see the old values.
        getPrefsEditor(context).clear().apply();
    }

    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(OA_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean areNotificationsAggregated(Context context) {
        // Returns false until something has stored the key.
        return getPrefs(context).getBoolean(NOTIFICATIONS_AGGREGATED_KEY, false);
    }
}
