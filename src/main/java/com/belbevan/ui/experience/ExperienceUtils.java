package com.belbevan.ui.experience;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Days;

/**
 * Common methods for dealing with shared preferences and show/hide logic.
 */
public abstract class ExperienceUtils {

    private static SharedPreferences.Editor getPrefsEditor(final Context c) { return getPrefs(c).edit(); }
    public static SharedPreferences getPrefs(final Context c) { return c.getSharedPreferences("experience_preferences", Context.MODE_PRIVATE); }

    /**
     * Called when the user visits the Main Activity. If necessary, adds a new usage time to the stored visit times.
     */
    public static void onUserVisit(final Context c) {
        // Records a visit only while the usage conditions are unmet. Once they are met, the
        // history stops growing.
        final Set<String> previousVisits = getUserVisits(c);

        // If we already know we should show the dialog, why save the usage times?
        // We only care about knowing the usage time once (the first time we see that we can ask them for the rating dialog).

        if (!meetsUsageConditions(c)) {

            // Ok, haven't shown the dialog yet, save a usage time and commit.
            final Set<String> visits = new HashSet<String>();
            // The set returned by getStringSet must not be modified, so a copy is written back
            // instead.
            visits.addAll(previousVisits);
            // Timestamps are stored as millisecond strings. Two visits in the same millisecond
            // collapse into one entry.
            visits.add(String.valueOf(DateTimeUtils.currentTimeMillis()));



        getPrefsEditor(c).putStringSet("pref_visit_times", visits).apply();

    }



 }

    /**
     * Gets the user visit times from SharedPreferences.
     * @return The visit times as strings of milliseconds since epoch.
     */
    public static Set<String> getUserVisits(final Context c) {
        return getPrefs(c).getStringSet("pref_visit_times", Collections.<String>emptySet());
    }

    /**
     * Returns whether or not we should show the experience dialog.
     * Will be true if we should show, false if not.
     */
    public static boolean shouldAskForExperience(final Context c) {
        // KitKat is the minimum, matching the dialog's target API.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !hasClickedDontAsk(c) && meetsUsageConditions(c);
    }

    /**
     * Runs through a series of conditions to determine whether or not we should show the
     * rating dialog.
     * @return True if conditions are met for showing, false if not.
     */
    private static boolean meetsUsageConditions(final Context c) {

        final Set<String> sPreviousVisits = getUserVisits(c);
        // Both rules must hold: at least 7 distinct visits, and at least 15 days between the first
        // and last.
        return visitTimesMeetsConditions(sPreviousVisits) && daysDifferenceMeetsConditions(sPreviousVisits);

    }

    /**
     * Returns whether or not the set size of visit times is enough to fulfill the criteria for showing the dialog.
     * @param previousVisits A Set containing all of the usage times (milliseconds since epoch) of the user.
     * @return True if the set is long enough, false if not.
     */
    private static boolean visitTimesMeetsConditions(final Set<String> previousVisits)
    {
        return previousVisits.size() >= 7;
    }

    /**
     * Returns whether or not the difference between the most recent and least recent time of use is enough to fulfill
     * the criteria for showing the dialog.
     * @param previousVisits A Set containing all of the usage times (milliseconds since epoch) of the user.
     * @return True if the difference meets the criteria, false if not.
     */
    private static boolean daysDifferenceMeetsConditions(final Set<String> previousVisits)
    {
        boolean result = false;

        if (previousVisits.size() > 1) {
            // max and min compare the strings, not the numbers. This matches numeric order only
            // while all timestamps have the same digit count.
            final DateTime lastVisitDateTime = new DateTime(Long.valueOf(Collections.max(previousVisits)));
            final DateTime firstVisitDateTime = new DateTime(Long.valueOf(Collections.min(previousVisits)));
            // Counts whole days. For example, a first visit at noon on the 1st and a last visit at
            // noon on the 16th gives 15, which passes.
            Days days = Days.daysBetween(firstVisitDateTime, lastVisitDateTime);
            result = (days.getDays() >= 15);
        }
        return result;
    }

    /**
     * Returns whether or not the user has clicked the "DON'T ASK ME AGAIN" button (we should never show dialog if that's true)
     * @return true if user has clicked the button before, false if not.
     */
    private static boolean hasClickedDontAsk(final Context c) {
        return getPrefs(c).getBoolean("pref_clicked_dont_ask", false);
    }

    /**
     * Remember that the user has clicked the "DON'T ASK ME AGAIN" button (we should never show dialog once that's happened)
     */
    public static void dontAskAnymore(final Context c) {
        getPrefsEditor(c).putBoolean("pref_clicked_dont_ask", true).apply();
    }

    /**
     * Reset the visit times in the shared preferences so that the usage conditions have to be met again before the dialog is shown.
     */
    public static void askMeLater(final Context c) {
        // Clearing the history and then recording one visit restarts the count at a single visit
        // made now.
        getPrefsEditor(c).remove("pref_visit_times").apply();
        onUserVisit(c);
    }
}
