/*
 * Shows greeting fragments and picks greeting content. Both greeting paths add their fragment
 * under the tag "greet_fragment_tag" only when no fragment with that tag is found. The daily
 * greeting is gated on a start-of-day timestamp kept in OAPreferences, which flagAsVisited writes
 * and isFirstDailyVisit compares. The remaining methods pick a random stored tip and a time-of-day
 * greeting string.
 */
package com.belbevan.utils;

import android.content.Context;

import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.GreetingsTip;
import com.belbevan.model.greendao.GreetingsTipDao;
import com.belbevan.ui.common.OABaseActivity;
import com.belbevan.ui.greet.AdherenceGreetFragment;
import com.belbevan.ui.greet.HowAreYouGreetFragment;

import org.joda.time.DateTime;

public abstract class GreetUtils {

    private GreetUtils(){}

    public static void greetAdherence(OABaseActivity activity, int containerId) {
        if (greetingsFragmentDoesNotExist(activity)) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.greetings_enter, R.anim.none, R.anim.none, R.anim.none)
                    .add(containerId, new AdherenceGreetFragment(), "greet_fragment_tag")
                    .commit();
        }
    }

    public static void greetOnDailyFirstVisit(OABaseActivity activity, int containerId) {
        if (isFirstDailyVisit(activity)) {
            showGreetingMessage(activity, containerId);
            // The visit is recorded even when a greeting fragment already existed and nothing new
            // was added, so the greeting is tried once per day.
            flagAsVisited(activity);
        }
    }

    private static void showGreetingMessage(OABaseActivity activity, int containerId) {
        if(greetingsFragmentDoesNotExist(activity)) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.greetings_enter, R.anim.none, R.anim.none, R.anim.none)
                    .add(containerId, new HowAreYouGreetFragment(), "greet_fragment_tag")
                    .commit();
        }
    }

    private static boolean greetingsFragmentDoesNotExist(OABaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("greet_fragment_tag") == null;
    }

    private static boolean isFirstDailyVisit(Context context) {
        long todayStartOfDay = GreetUtils.todayVisitedTime();
        // A missing entry reads as 0, so the very first visit counts as a first daily visit.
        long lastStartOfDay = OAPreferences.getPrefs(context).getLong("last_visit_start_of_day", 0);
        // Both values are midnights in the default time zone: a stored midnight of yesterday is
        // less than today's and gives true, while after flagAsVisited today they are equal and
        // give false.
        return lastStartOfDay < todayStartOfDay;
    }

    public static void flagAsVisited(Context context) {
        OAPreferences.getPrefsEditor(context).putLong("last_visit_start_of_day", GreetUtils.todayVisitedTime()).apply();
    }

    static long todayVisitedTime() {
        return DateTime.now().withTimeAtStartOfDay().getMillis();
    }

    public static GreetingsTip getRandomTip(Context context) {
        // A category is picked first, then one tip within it by SQLite's RANDOM() ordering;
        // unique() returns null when that category has no tips.
        GreetingsTip.CATEGORY category = GreetingsTip.CATEGORY.random();
        return OAGreenDao.getDaoSession(context).getGreetingsTipDao()
                .queryBuilder().where(GreetingsTipDao.Properties.Category.eq(category.value())).orderRaw("RANDOM()").limit(1).unique();
    }

    public static int getGreetingFormula() {
        int currentHour = DateTime.now().getHourOfDay();
        int morningStartHour = 5;
        int noonStartHour = 12;
        int eveningStartHour = 17;
        int nightStartHour = 21;
        // Hours in the default zone map to 5–11 morning, 12–16 afternoon and 17–20 evening; every
        // other hour, such as 23 or 4, maps to night.
        return (currentHour >= morningStartHour && currentHour < noonStartHour) ? R.string.good_morning :
                (currentHour >= noonStartHour && currentHour < eveningStartHour) ? R.string.good_afternoon :
                        (currentHour >= eveningStartHour && currentHour < nightStartHour) ? R.string.good_evening :
                                R.string.good_night;
    }

}
