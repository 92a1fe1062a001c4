/*
 * Date helpers built on Joda-Time, most working in UTC: the month bounds and today/yesterday tests
 * use UTC calendar dates, while the format methods return pattern strings chosen from the device's
 * 24-hour and date-order settings.
 */
package com.belbevan.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;

public abstract class OADateUtils {

    public static DateTime startOfMonth() {
        MutableDateTime d = new MutableDateTime(DateTimeZone.UTC);
        d.setDayOfMonth(1);
        // Clearing the millis of day after setting day 1 gives the first day of the current UTC
        // month at 00:00:00.000.
        d.setMillisOfDay(0);
        return d.toDateTime();
    }

    public static DateTime endOfMonth() {
        MutableDateTime d = new MutableDateTime(startOfMonth());
        d.addMonths(1);
        // One month after the start, minus one millisecond, is the last day of the month at
        // 23:59:59.999 UTC, whatever the month's length.
        d.addMillis(-1);
        return d.toDateTime();
    }

    public static boolean isYesterday(long time) {
        LocalDate yesterday = OADateUtils.currentTimeUTC().minusDays(1).toLocalDate();
        return OADateUtils.currentTimeUTC().withMillis(time).toLocalDate().equals(yesterday);
    }

    public static boolean isToday(long time) {
        return OADateUtils.isToday(OADateUtils.currentTimeUTC().withMillis(time));
    }

    public static boolean isToday(DateTime time) {
        boolean isToday;
        if (time == null) {
            isToday = false;
        } else {
            LocalDate currentDate = OADateUtils.currentTimeUTC().toLocalDate();
            // The argument's date is taken in its own zone and compared with today's UTC date.
            isToday = time.toLocalDate().equals(currentDate);
        }
        return isToday;
    }

    public static boolean isToday(hirondelle.date4j.DateTime jdt) {
        // A date4j value carries no zone, so its millis are computed in the device default zone
        // before the Joda overload runs.
        return jdt == null ? false : isToday(DateTime.now().withMillis(jdt.getMilliseconds(TimeZone.getDefault())));
    }

    public static String getTimeFormat(Context c) {
        return android.text.format.DateFormat.is24HourFormat(c) ? "H:mm" : "K:mm a";
    }

    public static String getDateFormat(Context context, long date) {
        // This check uses the device's local zone: today's dates show the time only, and other
        // dates show date and time.
        if (DateUtils.isToday(date)) {
            return getTimeFormat(context);
        } else {
            return getFullDateFormat(context);
        }
    }

    public static String getFullDateFormat(Context context) {
        return getLocalDateFormat(context) + " " + getTimeFormat(context);
    }

    public static String getLocalDateFormat(Context context) {
        char[] inputDateFormats = null;
        try {
            inputDateFormats = android.text.format.DateFormat.getDateFormatOrder(context);
        } catch (Exception ignored) {}

        // A failed lookup falls back to month first, "MMM dd"; any leading field other than month
        // gives day first, "dd MMM".
        return (inputDateFormats != null && inputDateFormats[0] != 'M') ? "dd MMM" : "MMM dd";
    }

    public static DateTime currentTimeUTC() {
        return DateTime.now(DateTimeZone.UTC);
    }
}
