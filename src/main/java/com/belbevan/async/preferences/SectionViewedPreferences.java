/*
 * Keeps timestamps in one private preferences file: when each app section was last viewed, the
 * newest article seen, and when RSS was last checked. Section timestamps are stored under the enum
 * constant's name, so renaming a constant orphans its saved value. Clearing the file wipes all
 * three kinds of value.
 */
package com.belbevan.async.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbevan.async.signin.SignInPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public abstract class SectionViewedPreferences {

    final static String TAG = SectionViewedPreferences.class.getSimpleName();

    public static final String SECTIONS_VIEWED = "sections_viewed";
    public static final String ARTICLE_MOST_RECENT = "article_most_recent";
    public static final String LAST_RSS_CHECK = "last_rss_check";

    public enum SECTION {
        MEDICATIONS, THERAPIES, TIMELINE, TEAM, MESSAGES, NEWS
    }

    public static void clear(Context context) {
        getPrefsEditor(context).clear().apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SECTIONS_VIEWED, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void flagAsViewed(Context context, SECTION section) {
        // A null section is ignored rather than stored.
        if (section != null) {
            getPrefsEditor(context).putLong(section.toString(), DateTimeUtils.currentTimeMillis()).apply();
        }
    }

    public static long getLastVisitTimestamp(Context context, SECTION section) {
        // The section must be non-null. A section never viewed falls back to the sign-in time, so
        // content newer than the login counts as unseen.
        return getPrefs(context).getLong(section.toString(), SignInPreferences.getLoginTimestamp(context));
    }

    public static void saveMostRecentArticleTimestamp(Context context, long timestamp) {
        getPrefsEditor(context).putLong(ARTICLE_MOST_RECENT, timestamp).apply();
    }

    public static long getPreviousMostRecentArticleTimestamp(Context context) {
        // Long.MIN_VALUE as the default makes any real article timestamp compare as newer on the
        // first check.
        return getPrefs(context).getLong(ARTICLE_MOST_RECENT, Long.MIN_VALUE);
    }

    public static void touchLastRSSCheck(Context context) {
        getPrefsEditor(context).putLong(LAST_RSS_CHECK, DateTimeUtils.currentTimeMillis()).apply();
    }

    public static DateTime getLastRSSCheck(Context context) {
        // The contains check returns null when RSS has never been checked. The Long.MAX_VALUE
        // default is therefore never reached.
        return !getPrefs(context).contains(LAST_RSS_CHECK) ?
               null: new DateTime(getPrefs(context).getLong(LAST_RSS_CHECK, Long.MAX_VALUE));
    }

}
