/*
 * Keeps a medication reminder's schedule type and enabled flag on top of HealthReminder, and turns
 * each schedule into the base class's times, interval and day settings. The convertTo methods
 * switch the schedule and reset its defaults. setTimes then replaces the daily times.
 * calculateNextRunAt computes the next alarm: it handles the every-X-hours schedule here and
 * passes every other schedule to the base class. The enabled flag and schedule are written to a
 * Parcel after the base fields and read back in the same order.
 */
package com.belbevan.model.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.model.IEditableItem;
import com.belbevan.utils.ParcelableUtils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.mivonex.scheduler.model.HealthReminder;
import org.mivonex.scheduler.model.ReminderTimes;

public class OAReminder extends HealthReminder implements IEditableItem {

    private boolean mEnabled;
    private SCHEDULE mSchedule;

    public enum SCHEDULE {
        EVERY_X_DAYS,
        EVERY_X_HOURS,
        X_TIMES_A_DAY,
        CERTAIN_DAYS,
        AS_NEEDED
    }

    /**
     * Sorts the caller's list in place, then copies each time's hour and minute into parallel
     * arrays that serve both weekdays and weekends; for example 09:30 and 08:00 become hours {8,
     * 9} and minutes {0, 30}. If two entries are equal, it returns false without changing
     * anything, because after sorting the equal pair fails the strictly-after check. A null or
     * empty list leaves the times untouched and returns true.
     */
    public boolean setTimes(List<DateTime> timeList) {
        if (timeList != null && !timeList.isEmpty()) {
            Collections.sort(timeList);

            DateTime yestTime = null;
            int timesCount = timeList.size();
            int[] simplifiedHoursArray = new int[timesCount];
            int[] simplifiedMinutesArray = new int[timesCount];

            for (int timeIndex = 0; timeIndex < timeList.size(); timeIndex++) {
                DateTime currentTime = timeList.get(timeIndex);
                boolean timeSequenceIsValid = yestTime == null || currentTime.isAfter(yestTime);

                if (!timeSequenceIsValid) {
                    return false;
                }
                simplifiedHoursArray[timeIndex] = currentTime.getHourOfDay();
                simplifiedMinutesArray[timeIndex] = currentTime.getMinuteOfHour();
                yestTime = currentTime;
            }
            setWeekdaysTime(simplifiedHoursArray, simplifiedMinutesArray);
            setWeekendsTime(simplifiedHoursArray, simplifiedMinutesArray);
        }
        return true;
    }

    public boolean isValid() {
        // Because && binds tighter than ||, only two cases are valid: an X-times-a-day reminder
        // with at least one time, or a certain-days reminder with at least one active day.
        return isXTimesADay() && getTimesPerDay() > 0 || isCertainDays() && getDaysOfWeekActive().size() > 0;
    }

    private OAReminder(Number cloudId) {
        super(cloudId);
    }

    /**
     * The schedule stays null until a convertTo method runs, so getInterval falls back to 1 and
     * isPeriodic is false.
     */
    public static OAReminder createEmptyOAReminder(Number cloudId) {
        OAReminder oaReminder = new OAReminder(cloudId);
        oaReminder.setEnabled(true);
        return oaReminder;
    }

    public static OAReminder createAsNeededReminder(Number cloudId) {
        OAReminder oaReminder = createEmptyOAReminder(cloudId);
        oaReminder.convertToAsNeeded();

        return oaReminder;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public ReminderTimes getTimes() {
        return times;
    }

    public int getTimesPerDay() {
        // Counts times from the weekday hours array; returns 0 when no times are set.
        return times != null && times.getWeekdaysHour() != null ? times.getWeekdaysHour().length : 0;
    }

    @Override
    public void calculateNextRunAt(boolean invalidate) {
        if (invalidate) {
            invalidateNextRunAt();
        }

        if (isEveryXHours()) {
            calculateEveryXHoursNextRunAt();
        }
        else {
            if (isXTimesADay()) {
                // The last run is cleared before the base calculation, so that calculation sees no
                // recorded last run.
                setLastRunAt(null);
            }
            super.calculateNextRunAt(invalidate);
        }
    }

    private void calculateEveryXHoursNextRunAt() {
        // Reads the interval field directly rather than getInterval, so the default of 8 does not
        // apply here; a null field only invalidates the next run.
        if (interval == null) {
            invalidateNextRunAt();
        }
        else {
            DateTime now = DateTime.now();
            // Starts from today's midnight. A valid starting time replaces it with that time's
            // date, hour and minute; otherwise a valid last run is used with its seconds dropped.
            DateTime alarmDate = now.withTimeAtStartOfDay();

            if (isValidStartingAtForEveryXHours()) {
                alarmDate = alarmDate
                        .withDate(getStartingAt().getYear(), getStartingAt().getMonthOfYear(), getStartingAt().getDayOfMonth())
                        .withHourOfDay(getStartingAt().getHourOfDay())
                        .withMinuteOfHour(getStartingAt().getMinuteOfHour());
            }
            else if (isValidLastRunAt()) {
                DateTime lastRunAt = getLastRunAt();
                alarmDate = lastRunAt.withSecondOfMinute(0);
            }

            // Alarm time already passed: advance by whole intervals so the next run lies in the future
            if (!alarmDate.isAfterNow()) {
                int diffHours = Hours.hoursBetween(alarmDate, DateTime.now()).getHours();
                // Example with interval 4: an alarm at 08:00 checked at 13:30 gives 5 elapsed
                // hours, multiplier 5 / 4 + 1 = 2, and a next run at 16:00. Checked at 10:00, it
                // gives 2 hours, multiplier 1, and a next run at 12:00.
                int multiplier = (diffHours >= interval ? diffHours / interval : 0);
                multiplier += 1;
                alarmDate = alarmDate.plusHours(interval * multiplier);
            }
            setNextRunAtInMillis(alarmDate.getMillis());
        }
    }

    private boolean isValidStartingAtForEveryXHours() {
        // The starting time counts only when it is later than the last run (or there is no last
        // run) and later than today's midnight; an older start falls back to the last run.
        return getStartingAt() != null && (getLastRunAt() == null || getStartingAt().isAfter(getLastRunAt())) && getStartingAt().isAfter(DateTime.now().withTimeAtStartOfDay());
    }

    @Override
    public Integer getInterval() {
        // These defaults apply only when the base interval is unset: every X days 2, every X hours
        // 8, X times a day 2, as needed null, and 1 for certain days or no schedule.
        return super.getInterval() != null ? super.getInterval() : isEveryXDays() ? Integer.valueOf(2) : isEveryXHours() ? Integer.valueOf(8) : isXTimesADay() ? Integer.valueOf(2) : isAsNeeded() ? null : Integer.valueOf(1);
    }

    @Override
    protected boolean isDebugMode() {
        return false;
    }

    public SCHEDULE getSchedule() {
        return mSchedule;
    }

    public void convertToEveryXDays() {
        mSchedule = SCHEDULE.EVERY_X_DAYS;
        initPeriodicAlarm();
        // Assigned after initPeriodicAlarm, so any interval that call sets is replaced by 2.
        interval = 2;
        setDefaultTime();
    }

    public void convertToEveryXHours() {
        mSchedule = SCHEDULE.EVERY_X_HOURS;
        initPeriodicAlarm();
        setDefaultTime();
    }

    public void convertToXTimesADay() {
        mSchedule = SCHEDULE.X_TIMES_A_DAY;
        interval = 1;
        // Active days do not apply to this schedule, so they are cleared, and the times reset to a
        // single 08:00.
        if(getDaysOfWeekActive()!=null){
            getDaysOfWeekActive().clear();
        }
        initPeriodicAlarm();
        setWeekdaysTime(new int[]{8},new int[]{0});
        setWeekendsTime(new int[]{8},new int[]{0});
    }

    public void convertToCertainDays() {
        mSchedule = SCHEDULE.CERTAIN_DAYS;
        // Passes the current active days to initWeeklyAlarm as an int array, or null when the list
        // is null; the time then resets to 12:00.
        initWeeklyAlarm(getDaysOfWeekActive() == null ? null : ArrayUtils.toPrimitive(getDaysOfWeekActive().toArray(new Integer[getDaysOfWeekActive().size()])));
        setDefaultTime();
    }

    private void setDefaultTime() {
        setWeekdaysTime(new int[]{12},new int[]{0});
        setWeekendsTime(new int[]{12},new int[]{0});
    }

    public void convertToAsNeeded() {
        // Only the schedule and active days change; times and interval keep their values.
        mSchedule = SCHEDULE.AS_NEEDED;
        if(getDaysOfWeekActive()!=null){
            getDaysOfWeekActive().clear();
        }
    }

    public boolean isEveryXDays() {
        return mSchedule != null && mSchedule.equals(SCHEDULE.EVERY_X_DAYS);
    }

    public boolean isEveryXHours() {
        return mSchedule != null && mSchedule.equals(SCHEDULE.EVERY_X_HOURS);
    }

    public boolean isXTimesADay() {
        return mSchedule != null && mSchedule.equals(SCHEDULE.X_TIMES_A_DAY);
    }

    public boolean isAsNeeded() {
        return mSchedule != null && mSchedule.equals(SCHEDULE.AS_NEEDED);
    }

    @Override
    public boolean isCertainDays() {
        return mSchedule != null && mSchedule.equals(SCHEDULE.CERTAIN_DAYS);
    }

    @Override
    public boolean isPeriodic(){
        return isEveryXDays() || isEveryXHours() || isXTimesADay();
    }

    @Override
    public void touchTimestamps() {

    }

    @Override
    public boolean isPersisted() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and read back in this order by the Parcel constructor; the
        // schedule travels as its enum name, or as null.
        ParcelableUtils.writeBoolean(dest, mEnabled);
        ParcelableUtils.writeString(dest, mSchedule == null ? null : mSchedule.name());
    }

    public OAReminder(Parcel parcel) {
        super(parcel);
        mEnabled = ParcelableUtils.readBoolean(parcel);
        String schedule = ParcelableUtils.readString(parcel);
        mSchedule = schedule == null ? null : SCHEDULE.valueOf(schedule);
    }

    public static final Parcelable.Creator<OAReminder> CREATOR = new Parcelable.Creator<OAReminder>() {
        @Override
        public OAReminder createFromParcel(Parcel parcel) {
            return new OAReminder(parcel);
        }

        @Override
        public OAReminder[] newArray(int size) {
            return new OAReminder[size];
        }
    };
}
