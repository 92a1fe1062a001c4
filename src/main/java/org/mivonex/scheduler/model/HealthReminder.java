package org.mivonex.scheduler.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;
import org.mivonex.utils.ParcelableUtils;

/**
 * <p>
 * Base bean class representing an alarm. Use this class to specify the properties of an alarm in order for it's handling by the library. The major parts that can be configured on a alarm are the <b>fire time</b> and the <b>days when it
 * occurs</b>.
 * <p>
 * An alarm with no interval and no actively configured days has no next run.
 * </p>
 * 
 * </p>
 * <p>
 * <b>Certain Days of the Week and Periodic Alarms</b>
 * <p>
 * This class supports 2 types of alarms: certain day and periodic. <br/>
 * Certain day alarms allow the programmer to specify which days of the week an alarm should occur: Select alarms - Monday ,Wednesday, Friday. The calculated alarms will be rounded to the closest of the selected days of the week - say Monday
 * </p>
 * When closing to a certain day but not in the active days of the week, then the very next active day - Wednesday - will be chosen.
 * <p>
 * A periodic alarm can be configured to be issued every X days. <br/>
 * Calculating a periodic alarm is done based on the startingAt date, the last run and the current date. <br/>
 * If the alarm has been run before, then the next run is searched in steps of the interval starting from the last run.
 * </p>
 * </p>
 */
public class HealthReminder implements Parcelable, IHealthReminder {
    /** The Constant TAG. */
    public static final String TAG = HealthReminder.class.getSimpleName();

    /** JSON Key with the weekdays times */
    public static final String WEEKDAYS_TIMES_KEY = "weekdays";

    /** JSON Key with the weekends times */
    public static final String WEEKEND_TIMES_KEY = "weekends";

    /**
     * LATER_SECONDS = the number of seconds used by the later alarm. This is used in debug mode.
     */
    public static final int LATER_SECONDS = 10;

    /**
     * Threshold, in weeks, after which a last run is considered too old to be used.
     */
    public static final int LAST_RUN_IS_OLD_THRESHOLD = 2;

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeLong(dest, id);
        // Write order is id, last run, next run, starting at, times, interval, days. The Parcel
        // constructor must read the values in exactly this order.
        ParcelableUtils.writeLong(dest, lastRunAt != null ? lastRunAt.getMillis() : null);
        ParcelableUtils.writeLong(dest, nextRunAt != null ? nextRunAt.getMillis() : null);
        ParcelableUtils.writeLong(dest, startingAt != null ? startingAt.getMillis() : null);
        dest.writeParcelable(times, flags);
        ParcelableUtils.writeInt(dest, interval);
        // Always written, after the interval. The Parcel constructor keeps it only when interval is
        // null, so a periodic reminder comes back from a Parcel with a null days list.
        dest.writeList(daysOfWeekActive);
    }

    /**
     * Creator for this Parcelable bean.
     */
    public static final Parcelable.Creator<HealthReminder> CREATOR = new Parcelable.Creator<HealthReminder>() {
        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public HealthReminder createFromParcel(Parcel in) {
            return new HealthReminder(in);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public HealthReminder[] newArray(int size) {
            return new HealthReminder[size];
        }
    };

    /**
     * Gets the next run at.
     * 
     * @return the next run at
     */
    @Override
    public long getNextRunAtInMillis() {
        // Long.MAX_VALUE means no next run. The service tests for this value before programming an
        // alarm.
        return nextRunAt == null ? Long.MAX_VALUE : nextRunAt.getMillis();
    }

    /**
     * Sets the next run at from a value in milliseconds. A null value clears the next run.
     * 
     * @param nextRunAtInMillis
     *            the next run in milliseconds
     */
    public void setNextRunAtInMillis(Long nextRunAtInMillis) {
        if (nextRunAtInMillis == null) {
            nextRunAt = null;
        } else {
            nextRunAt = new DateTime(nextRunAtInMillis);
        }
    }

    /**
     * Gets the next run at.
     * 
     * @return the next run at
     */
    public DateTime getNextRunAt() {
        return nextRunAt;
    }

    /**
     * Gets the alarm starting at.
     * 
     * @return the starting at
     */
    public DateTime getStartingAt() {
        return startingAt;
    }

    /**
     * Gets the last run at.
     * 
     * @return the last run at
     */
    public DateTime getLastRunAt() {
        return lastRunAt;
    }

    /**
     * Gets the list of actively selected days for this alarm.
     * 
     * @return the days of week active.
     */
    public List<Integer> getDaysOfWeekActive() {
        return daysOfWeekActive;
    }

    /**
     * Gets the alarm a periodic interval
     * 
     * @return the interval
     */
    public Integer getInterval() {
        return interval;
    }

    /**
     * Sets the alarm to occur every X days, where X is the provided interval. The day selection is disabled if alarm is configured to occur every X days.
     * 
     * @param interval
     *            the interval to set
     */
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /** The nextRun at/on a certain DayOfWeek */
    private DateTime nextRunAt;

    /**
     * The id is used as the underlining unique id for this object. It is set once, when the object is created, and cannot be changed afterwards.
     */
    private final Long id;

    /** The last run. */
    private DateTime lastRunAt;

    /** The starting at. */
    private DateTime startingAt;

    /** The times. */
    protected ReminderTimes times;

    /** The interval. */
    protected Integer interval;

    /** List containing one or more integers representing the days of the week when this alarm fires. */
    private List<Integer> daysOfWeekActive;

    /**
     * Init the alarm to fire for the selected days of the week.
     * 
     * @param daysOfWeekActive
     *            the days of week active
     */
    protected void initWeeklyAlarm(int... daysOfWeekActive) {
        setActiveDaysOfWeek(daysOfWeekActive);
    }

    /**
     * Sets the active days of the week for this alarm.
     * 
     * @param daysToFire
     *            the new active days of week
     */
    public void setActiveDaysOfWeek(int... daysToFire) {
        if (daysOfWeekActive == null) {
            // The same list object is reused, so a list returned earlier by getDaysOfWeekActive
            // sees the change.
            daysOfWeekActive = new ArrayList<Integer>();
        } else {
            daysOfWeekActive.clear();
        }
        // A null or empty argument leaves an empty list, which isCertainDays treats as no active
        // days. An invalid day throws after the old days are cleared; the valid days before it
        // remain.
        if (daysToFire != null) {
            for (int i = 0; i < daysToFire.length; i++) {
                validateDayInRangeOrThrowException(daysToFire[i]);
                daysOfWeekActive.add(daysToFire[i]);
            }
        }
    }

    /**
     * Joda day numbers, 1 for Monday through 7 for Sunday. Duplicate days are accepted.
     */
    private List<Integer> VALID_DAYS_OF_WEEK = Arrays.asList(DateTimeConstants.MONDAY, DateTimeConstants.TUESDAY, DateTimeConstants.WEDNESDAY, DateTimeConstants.THURSDAY, DateTimeConstants.FRIDAY, DateTimeConstants.SATURDAY,
            DateTimeConstants.SUNDAY);

    /**
     * Validate day in range or throw exception.
     * 
     * @param day
     *            the day
     */
    private void validateDayInRangeOrThrowException(int day) {
        if (!VALID_DAYS_OF_WEEK.contains(day)) {
            throw new IllegalArgumentException(day + " is an Invalid day. Must use DateTimeConstants values: " + Arrays.deepToString(VALID_DAYS_OF_WEEK.toArray()));
        }
    }

    /**
     * <p>
     * Checks if is day active.
     *
     * </p>
     * <p>
     * If no days have been selected, then no day is active and false is returned.
     * </p>
     * <p>
     * If some days have been actively selected then the day needs to be included. Return false for excluded days.
     * </p>
     * 
     * @param date
     *            the date whose day of week is checked
     * @return true, if is day active
     */
    private boolean isDayActive(DateTime date) {
        return daysOfWeekActive == null ? false : daysOfWeekActive.contains(date.getDayOfWeek());
    }

    /**
     * Inits this instance as a periodic alarm.
     */
    protected void initPeriodicAlarm() {

    }

    /**
     * Inits the times to the default.
     */
    private void initTimes() {
        times = new ReminderTimes();
    }

    /**
     * Gets the unique ID of the health reminder.
     * 
     * @return the id
     */
    @Override
    public Long getId() {
        return id;
    }

    /*****************************************
     * MISC STUFF - GETTERS AND SETTERS BELOW*
     *****************************************/

    /**
     * Gets the weekdays hours.
     * 
     * @return the weekdays hours
     */
    public int[] getWeekdaysHour() {
        return times.getWeekdaysHour();
    }

    /**
     * Gets the weekdays minutes. When using this, need to also use the hours array corresponding to this same time.
     * 
     * @return the weekdays minutes
     */
    public int[] getWeekdaysMinute() {
        return times.getWeekdaysMinute();
    }

    /**
     * Gets the weekends hours.
     * 
     * @return the weekends hours
     */
    public int[] getWeekendsHour() {
        return times.getWeekendsHour();
    }

    /**
     * Gets the weekends minutes. When using this, need to also use the hours array corresponding to this same time.
     * 
     * @return the weekends minutes
     */
    public int[] getWeekendsMinute() {
        return times.getWeekendsMinute();
    }

    /**
     * Sets the weekends alarm time. Alarms should be sorted so that earlier alarms are before later alarm.
     * 
     * <p>
     * The alarm hours and minutes must both be not null and have the same length.
     * </p>
     * 
     * @param hours
     *            the new weekends hours
     * @param minutes
     *            the minutes
     */
    public void setWeekendsTime(int[] hours, int[] minutes) {
        // Sorts the caller's hours and minutes arrays in place as pairs, ordered by time of day.
        ReminderTimes.sortTimePairs(hours, minutes);
        if (validateTimeArrays(hours, minutes)) {
            times.setWeekendHours(hours);
            times.setWeekendMinutes(minutes);
        }
    }

    /**
     * Sets the weekdays alarm time. Alarms should be sorted so that earlier alarms are before later alarm.
     * 
     * <p>
     * The alarm hours and minutes must both be not null and have the same length.
     * </p>
     * 
     * @param hours
     *            the new weekdays hours
     * @param minutes
     *            the minutes
     */
    public void setWeekdaysTime(int[] hours, int[] minutes) {
        ReminderTimes.sortTimePairs(hours, minutes);
        if (validateTimeArrays(hours, minutes)) {
            times.setWeekdayHours(hours);
            times.setWeekdayMinutes(minutes);
        }
    }

    /**
     * Validates that the provided arrays - hours and minutes - can be used to provide a valid alarm time.
     * 
     * @param hours
     *            the hours.
     * @param minutes
     *            the minutes
     * @return true, if successful
     */
    private boolean validateTimeArrays(int[] hours, int[] minutes) {
        // The sort above already needs a non-null hours array.
        if (hours.length == 0 || minutes.length == 0) {
            throw new IllegalArgumentException("Cannot use 0 length arrays.");
        }
        if (hours.length != minutes.length) {
            throw new IllegalArgumentException("Arrays must be of the same lengh");
        }
        return validateHoursAscendingAndNotDuplicated(hours, minutes);
    }

    /**
     * Verify that each pair of hour and minutes is NOT a duplicate and that their HOUR:MINUTE values are in ascending order. 09:00 is greater than 08:00.
     * 
     * @param hours
     *            the hours
     * @param minutes
     *            the minutes
     * @return true, if successful
     * @throws IllegalArgumentException
     *             if the arrays do not contain ascending and non-duplicates
     */
    private boolean validateHoursAscendingAndNotDuplicated(int[] hours, int[] minutes) {
        // Each pair is placed on today's date and must be strictly later than the one before. For
        // example, 08:00 then 08:30 passes, but 08:30 then 08:30 throws. An hour outside 0 to 23
        // or a minute outside 0 to 59 makes Joda throw. The method returns true or throws, never
        // false.
        DateTime previousTime = DateTime.now().withTimeAtStartOfDay().withHourOfDay(hours[0]).withMinuteOfHour(minutes[0]);
        DateTime currentTime = DateTime.now().withTimeAtStartOfDay();
        for (int i = 1; i < hours.length; i++) {
            // Both fields are set on every pass, so nothing carries over from the previous pair.
            currentTime = currentTime.withHourOfDay(hours[i]).withMinuteOfHour(minutes[i]);
            if (currentTime.isAfter(previousTime)) {
                previousTime = currentTime;
            } else {
                throw new IllegalArgumentException("Hours must be in ascending order without duplicate values");
            }
        }
        return true;
    }

    /**
     * Instantiates a new alarm program settings.
     * 
     * @param id
     *            the long
     */
    protected HealthReminder(Number id) {
        // A null id is allowed, and getId then returns null.
        this.id = id == null ? null : id.longValue();
        this.initTimes();
    }

    /**
     * Creates a new alarm with the given id.
     * 
     * @param id
     *            the ID of the alarm.
     * @return a new alarm instance with the default times and neither an interval nor active days.
     */
    @SuppressWarnings("deprecation")
    public static HealthReminder createEmptyAlarm(Number id) {
        return new HealthReminder(id);
    }

    /**
     * Creates a new alarm which fires every 'interval' days using the id 'id'
     * 
     * @param id
     *            the ID of the alarm.
     * @param interval
     *            the number of days between runs.
     * @return a new alarm instance which is configured to fire every 'interval' days.
     */
    @SuppressWarnings("deprecation")
    public static HealthReminder createPeriodicAlarm(Number id, int interval) {
        HealthReminder alarmProgramSettings = HealthReminder.createEmptyAlarm(id);
        alarmProgramSettings.initPeriodicAlarm();
        alarmProgramSettings.interval = interval;
        return alarmProgramSettings;
    }

    /**
     * Creates a new alarm which fires every week for the specified days.
     * 
     * @param id
     *            the ID of the alarm.
     * @param daysToFire
     *            the list of days when the alarm should fire
     * @return a new alarm instance with is configured to fire only for the days listed
     */
    public static HealthReminder createWeeklyAlarm(Number id, int... daysToFire) {
        HealthReminder healthReminder = HealthReminder.createEmptyAlarm(id);
        healthReminder.initWeeklyAlarm(daysToFire);
        return healthReminder;
    }

    /**
     * Sets the start at. A non-null value clears the last run.
     * 
     * @param startingAt
     *            the new start at
     */
    public void setStartingAt(DateTime startingAt) {
        if (startingAt != null) {
            // A starting at and a last run are never both set through these setters. Each non-null
            // value clears the other.
            lastRunAt = null; // when a next alarm was set, we are not interested in a last run
            this.startingAt = startingAt;
        } else {
            this.startingAt = null;
        }
    }

    /**
     * Sets the last run at. When asking for the next run to be calculated, this will be used to calculate the next one. Setting a non-null last run will nullify the starting at.
     * 
     * @param lastRunAt
     *            the last run at
     */
    public void setLastRunAt(DateTime lastRunAt) {
        if (lastRunAt != null) {
            startingAt = null;
        }
        this.lastRunAt = lastRunAt;
    }

    /**
     * Attempts to calculate the next run at date/time for this alarm.
     * 
     * <ol>
     * <li>Checks for periodicity - in which case will calc the run with the interval from a startDate (startingAt of the startDate settings)</li>
     * <li>If not periodic, will calc the run date based on active days of the week</li>
     * <li>Otherwise invalidates the next run</li>
     * </ol>
     * 
     * @param forceCalculation
     *            whether the next run should be recalculated regardless of the previously calculated one. Not used by this implementation.
     */
    @Override
    public void calculateNextRunAt(boolean forceCalculation) {
        // Periodic is tested first, so a reminder with both an interval and active days is
        // scheduled by interval.
        if (isPeriodic()) {
            calculateNextRunForPeriodic();
        } else if (isCertainDays()) {
            calculateNextRunForCertainDays();
        } else {
            invalidateNextRunAt();
        }
    }

    /**
     * <p>
     * Calculate the next run date time for an alarm that runs on certain days of the week. Scans a bit more than a week and finds the closest day when the alarm can run and sets the alarm date time.
     * </p>
     * <ul>
     * <li>Use the last run if available</li>
     * <li>Use the current time otherwise</li>
     * <li>If the last run happened today, start searching with the next day</li>
     * <li>Scan for the closest DOW which is active</li>
     * <li>Stop scanning when the closest DOW is found, or when a week elapses between the dates.
     * </ul>
     */
    private void calculateNextRunForCertainDays() {
        if (isCertainDays()) {
            DateTime currentTime = DateTime.now();

            DateTime alarmTime = currentTime;
            // A last run older than two weeks is ignored, and the scan starts from now.
            if (isValidLastRunAt()) { // start scanning from the last run.
                alarmTime = lastRunAt;

                if (alarmTriggeredToday(currentTime)) {
                    // Because of this step, a run earlier today cannot make today's later times
                    // qualify; the scan starts tomorrow.
                    alarmTime = alarmTime.plusDays(1); // start looking from the next day after last run
                }
            }

            alarmTime = alarmTime.withTimeAtStartOfDay(); // only the day matters here, the time is taken from the configured times
            // The days from the start through start + 8 are checked, nine in all. The start
            // weekday comes up twice, so its times can move to the following week once today's
            // have passed.
            DateTime thresholdDate = alarmTime.plusDays(1).plusWeeks(1);
            // The loop runs only while nextRunAt is unset. A next run still in the future,
            // including one set by later(), is kept; a past one is cleared first.
            if (!isNextRunInTheFuture()) {
                invalidateNextRunAt();
            }
            while (nextRunAt == null) {
                if (isDayActive(alarmTime)) {
                    nextRunAt = findPotentialNextRunInCalendar(alarmTime);
                }
                if (!alarmTime.isBefore(thresholdDate)) {
                    break;
                }
                alarmTime = alarmTime.plusDays(1);
            }
        } else {
            invalidateNextRunAt();
        }
    }

    /**
     * Alarm triggered today.
     * 
     * @param currentTime
     *            the current time
     * @return true, if successful
     */
    private boolean alarmTriggeredToday(DateTime currentTime) {
        // Both values are compared by calendar day in their own time zone.
        return lastRunAt.withTimeAtStartOfDay().equals(currentTime.withTimeAtStartOfDay());
    }

    /**
     * <p>
     * Calculate the next run for an alarm that has a periodic execution.
     * </p>
     * <p>
     * A periodic alarm is set to run every X days. The alarm program tries to calculate when the alarm would next run.
     * </p>
     * <ul>
     * <li>Periodic alarms without an interval get no next run</li>
     * <li>If the startingAt is valid, then the search starts at this date, or at an interval from now if the startingAt is further away than the interval</li>
     * <li>If there is no valid startingAt date, but the lastRunAt date is valid, then the search starts at that date</li>
     * <li>When no startingAt and no lastRunAt are usable, then the search starts at the current date</li>
     * <li>The interval is added to the date until a valid run is found</li>
     * </ul>
     */
    private void calculateNextRunForPeriodic() {
        if (interval == null) {
            invalidateNextRunAt(); // invalid next run at, as this alarm runs without a valid interval
        } else {
            DateTime currentTime = DateTime.now();

            DateTime alarmTime = currentTime;
            if (isValidStartingAt()) { // priority 1: use starting at
                // Days are counted from today's midnight. With interval 3 and a start 10 days
                // ahead, the search begins 3 days from now. With a start 5 days ago and interval
                // 2, it checks day -5, then -3, then -1, then +1. Past days give no time later
                // than now, so the first candidate is day +1.
                int daysToStartingTime = Days.daysBetween(currentTime.withTimeAtStartOfDay(), startingAt).getDays();
                if (daysToStartingTime > interval) {
                    alarmTime = currentTime.plusDays(interval);
                } else {
                    alarmTime = startingAt;
                }
            } else if (isValidLastRunAt()) { // priority 2: use lastRunAt if there are no valid startingAt dates
                alarmTime = lastRunAt;
            }
            // Stepping by interval from this day keeps the runs in phase with the starting at or
            // the last run.
            alarmTime = alarmTime.withTimeAtStartOfDay();
            while ((nextRunAt = findPotentialNextRunInCalendar(alarmTime)) == null) {
                alarmTime = alarmTime.plusDays(interval);
            }
        }
    }

    /**
     * Checks if a next run is set.
     * 
     * @return true, if is valid next run
     */
    public boolean isValidNextRunAt() {
        return nextRunAt != null && getNextRunAtInMillis() != Long.MAX_VALUE;
    }

    /**
     * Checks if is valid starting at date. It is valid when set and either there is no last run, or it is after the last run and not in the past.
     * 
     * @return true, if starting at date is valid.
     */
    public boolean isValidStartingAt() {
        // && binds tighter than ||. With no last run, a starting at in the past still counts as
        // valid.
        return startingAt != null && (lastRunAt == null || startingAt.isAfter(lastRunAt) && !startingAt.isBefore(DateTime.now()));
    }

    /**
     * Checks if is valid last run at date. LastRunAt is not valid when older than the LAST_RUN_IS_OLD_THRESHOLD. When valid, it should be used for the next schedule.
     * 
     * @return true, if is valid last run at
     */
    protected boolean isValidLastRunAt() {
        // Two weeks is the value of LAST_RUN_IS_OLD_THRESHOLD.
        return lastRunAt != null && lastRunAt.isAfter(DateTime.now().minusWeeks(2));
    }

    /**
     * Find potential run in calendar.
     * 
     * @param alarmTime
     *            the alarm time
     * @return the date
     */
    private DateTime findPotentialNextRunInCalendar(DateTime alarmTime) {
        // The day must fall after the last run's day. Then the first configured time later than
        // now is taken.
        return canRunAtDay(alarmTime) ? alarmForDateIsAfterNow(alarmTime) : null;
    }

    /**
     * Checks whether this alarm can run at the given day.
     * 
     * @param dayToRunAt
     *            the day to check
     * @return true, if the alarm can run at this day
     */
    public boolean canRunAtDay(DateTime dayToRunAt) {
        return dateIsAfterLastRun(dayToRunAt);
    }

    /**
     * Gets the hours for the specific dayToRun and returns a DateTime made of that day and the first configured hour/minute that is in the future, if any. Otherwise returns null.
     * 
     * @param dayToRunAt
     *            the day to run alarm at.
     * @return a date object whose hour and minute values contain the scheduled hour and minute for the run, or null, if no time is found.
     */
    private DateTime alarmForDateIsAfterNow(DateTime dayToRunAt) {
        int[] hoursForDate = times.hoursForDate(dayToRunAt);
        int[] minutesForDate = times.minutesForDate(dayToRunAt);
        DateTime time;
        // The first time later than now in array order is returned. The setters keep the arrays
        // ascending, so this is the earliest such time on the day.
        for (int i = 0; i < hoursForDate.length; i++) {
            time = dayToRunAt.withHourOfDay(hoursForDate[i]).withMinuteOfHour(minutesForDate[i]);
            if (time.isAfterNow()) {
                return time;
            }
        }
        return null;
    }

    /**
     * <p>
     * Check that this alarm can run after the last run.
     * </p>
     * 
     * @param dayToRunAt
     *            the day to run the alarm at.
     * @return true if the alarm can run at this date, false, otherwise
     */
    private boolean dateIsAfterLastRun(DateTime dayToRunAt) {
        // Compares calendar days only. A run yesterday at 23:00 lets today qualify; a run earlier
        // today does not.
        return lastRunAt == null || !isValidLastRunAt() || dayToRunAt.withTimeAtStartOfDay().isAfter(lastRunAt.withTimeAtStartOfDay());
    }

    /**
     * Convert the provided Calendar to DateTime and validate that this date can be useful for this alarm.
     * 
     * @param calendar
     *            the calendar
     * @return true, if successful
     */
    public boolean canRunAtDay(Calendar calendar) {
        return canRunAtDay(new DateTime(calendar));
    }

    /**
     * Constructs the alarm with the given Parcel.
     * 
     * @param in
     *            the Parcel
     */
    protected HealthReminder(Parcel in) {
        // Reads in the same order that writeToParcel writes.
        id = ParcelableUtils.readLong(in);

        Long potentialLastRunAt = ParcelableUtils.readLong(in);
        if (potentialLastRunAt != null) {
            lastRunAt = new DateTime(potentialLastRunAt);
        }

        Long poetentialNextRunAt = ParcelableUtils.readLong(in);
        if (poetentialNextRunAt != null) {
            nextRunAt = new DateTime(poetentialNextRunAt);
        }

        Long potentialStartingAt = ParcelableUtils.readLong(in);
        if (potentialStartingAt != null) {
            startingAt = new DateTime(potentialStartingAt);
        }

        times = in.readParcelable(ReminderTimes.class.getClassLoader());
        interval = ParcelableUtils.readInt(in);
        // Days are always read, so a subclass reads its own fields after them, but kept only when
        // there is no interval, to match how the reminder is classified.
        ArrayList<Integer> days = in.readArrayList(Integer.class.getClassLoader());
        if (interval == null) {
            daysOfWeekActive = days;
        }
    }

    /**
     * Checks if is a periodic alarm. This is useful for other classes that know how to deal with the complexities of the alarm.
     * 
     * @return true if this is a periodic alarm that runs every X intervals.
     */
    public boolean isPeriodic() {
        return interval != null;
    }

    /**
     * Checks if is certain days alarm. This is useful for other classes that know how to deal with the complexities of the alarm.
     * 
     * @return true if this is a certain days alarm.
     */
    public boolean isCertainDays() {
        return !(daysOfWeekActive == null || daysOfWeekActive.isEmpty());
    }

    /**
     * Checks if NextRun has been set on this alarm and occurs in the future.
     * 
     * @return true if the next run is set and in the future.
     */
    public boolean isNextRunInTheFuture() {
        return nextRunAt != null && nextRunAt.isAfterNow();
    }

    /**
     * Invalidate the next run at
     */
    protected void invalidateNextRunAt() {
        nextRunAt = null;
    }

    /**
     * <p>
     * Return an ID to be used for the corresponding alarm instance in the OS. The ID depends on the type of the alarm (certain days, periodic or neither) and on whether it is a snooze.
     * </p>
     *
     * @param isSnooze
     *            whether this is a snooze alarm
     *
     * @return an id that can be used to add the alarm to a system
     */
    @Override
    public int getIdForNotification(boolean isSnooze) {
        // Only the kind and the snooze flag matter, never the reminder id. Certain days gives 20 -
        // 1 - 1 = 18, or 15 for a snooze. Periodic gives 17 or 14. Neither gives 19 or 16. Certain
        // days is tested first here, unlike in calculateNextRunAt.
        return 20 - (isCertainDays() ? 1 : isPeriodic() ? 2 : 0) - (isSnooze ? 4 : 1);
    }

    /**
     * Sets the alarm to go off in one hour. If it's debug, sets the alarm to go off in LATER_SECONDS seconds.
     */
    @Override
    public void later() {
        // Sets the next run directly, bypassing calculateNextRunAt. This is one hour ahead, or
        // LATER_SECONDS ahead when isDebugMode returns true.
        this.nextRunAt = isDebugMode() ? DateTime.now().plusSeconds(LATER_SECONDS) : DateTime.now().plusHours(1);
    }

    /**
     * Checks if is debug mode is on.
     * 
     * @return true - if is debug mode
     */
    protected boolean isDebugMode() {
        return false;
    }

    /**
     * Calculates the elapsed realtime at which this alarm is scheduled to be dispatched, based on the nextRunAt Date.
     * 
     * @return The elapsed realtime in milliseconds of the next run of this alarm, or Long.MAX_VALUE if there is none.
     */
    @Override
    public long millisecondsUntilAlarm() {
        // Converts a wall-clock target to elapsed realtime. For example, with a target 90,000 ms
        // from now and an elapsed realtime of 5,000,000, the result is 5,090,000. Once set, later
        // wall-clock changes do not move the alarm.
        return nextRunAt == null ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + (nextRunAt.getMillis() - DateTimeUtils.currentTimeMillis());
    }

    /**
     * Sets the times from their JSON representation.
     * 
     * @param timesAsJson
     *            the times as a JSONObject.
     */
    public void setTimes(JSONObject timesAsJson) {
        times = new ReminderTimes(timesAsJson);
    }

    /**
     * Sets the times from a JSON text value
     * 
     * @param timesAsJsonText
     *            the times as a JSON text value.
     */
    public void setTimes(String timesAsJsonText) {
        try {
            // On a parse error the stack trace is printed and the existing times stay unchanged.
            setTimes(new JSONObject(timesAsJsonText));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the times as a JSON Object. This is the internal representation of the times object.
     * 
     * @return the times as a JSONObject object.
     */
    public JSONObject getTimesAsJson() {
        return times.asJson();
    }
}
