/*
 * Tracks, per prescription id, which animation to play by storing a "created" or "updated" marker
 * in a private SharedPreferences file. The first getAnimation call after newPrescription returns
 * ENTER_BOUNCE and downgrades the marker to "updated". Later calls return BOUNCE until
 * flagAsWatched removes the entry, after which NONE is returned.
 */
package com.belbevan.model.reminder;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrescriptionAnimationManager {
    public enum ANIMATION {
        ENTER, BOUNCE, ENTER_BOUNCE, NONE
    }

    private static String PREFS_FILENAME = "prescription_animation";

    private static String PREFS_CREATED_KEY = "created";
    private static String PREFS_UPDATED_KEY = "updated";

    public static ANIMATION getAnimation(Context context, long id) {
        ANIMATION animation;
        String key = extractKey(id);
        if (getPrefs(context).contains(key)) {
            // The marker changes on read, so each newPrescription call yields ENTER_BOUNCE at most
            // once.
            if (getPrefs(context).getString(key, "").equals(PREFS_CREATED_KEY)) {
                moveToUpdated(context, id);
                animation = ANIMATION.ENTER_BOUNCE;
            }
            else {
                animation = ANIMATION.BOUNCE;
            }
        } else {
            animation = ANIMATION.NONE;
        }
        return animation;
    }

    public static void newPrescription(Context context, long id) {
        getPrefsEditor(context).putString(extractKey(id), PREFS_CREATED_KEY).apply();
    }

    public static void updatedPrescription(Context context, long id) {
        String key = extractKey(id);
        // Marks only ids with no entry, so a pending "created" marker is not downgraded before its
        // enter animation plays.
        if (!getPrefs(context).contains(key)) {
            moveToUpdated(context, id);
        }
    }

    public static void flagAsWatched(Context context, long id) {
        getPrefsEditor(context).remove(extractKey(id)).apply();
    }

    private static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    private static void moveToUpdated(Context context, long id) {
        getPrefsEditor(context).putString(extractKey(id), PREFS_UPDATED_KEY).apply();
    }

    private static String extractKey(long id) {
        return String.valueOf(id);
    }
}
