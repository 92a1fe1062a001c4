/*
 * Base class for stored reminder records. Subclasses supply the schedule fields through abstract
 * getters and setters, and this class links those fields to an OAReminder model and to iCal
 * recurrence rules. getReminder rebuilds the model from the fields when the cached one is missing,
 * has another id or is invalid. setReminder copies a model back into the fields.
 * calculateNextRunAt and later go through the model and write the resulting next run time back
 * into the field. Instance queries use RRules from a lazily created ReminderContainerEventManager.
 * The Parcel constructor reads values in the exact order writeToParcel writes them.
 */
package com.belbevan.model.reminder;

import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belbevan.model.OASynchronizable;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.ParcelableUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.RRule;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.mivonex.scheduler.model.IHealthReminder;
import org.mivonex.scheduler.model.ReminderTimes;

public abstract class AbstractReminderContainer extends OASynchronizable implements IHealthReminder {

    private static final String TAG = AbstractReminderContainer.class.getSimpleName();

    /**
     * Cached model derived from the fields. It is cleared by resetReminder and replaced by
     * setReminder.
     */
    private OAReminder mReminder;
    /**
     * Set by later() and consumed once by getNextInstanceAt(long), which then returns the model's
     * postponed run time instead of evaluating the rules.
     */
    private boolean mIsLater;
    /**
     * Kept out of Java serialization and created on first use by getEventManager.
     */
    transient ReminderContainerEventManager mEventManager;

    protected AbstractReminderContainer() {

    }

    public abstract Long getStartingTimestamp();

    public abstract void setStartingTimestamp(Long startingTimestamp);

    @Override
    public abstract long getCreatedAt();

    @Override
    public abstract void setCreatedAt(long createdAt);

    public abstract Long getLastRunAt();

    public abstract void setLastRunAt(Long lastRunAt);

    public abstract void setType(String type);

    protected abstract void setSchedule(String schedule);

    protected abstract void setEnabled(boolean enabled);

    public abstract boolean getEnabled();

    public abstract Long getNextRunAt();

    public abstract void setNextRunAt(Long nextRunAt);

    public abstract String getType();

    public abstract String getSchedule();

    /**
     * Stores the enum's toString() form, which the is* checks later match case-insensitively
     * against the enum names.
     */
    public void setSchedule(OAReminder.SCHEDULE reminderType) {
        setSchedule(reminderType.toString());
    }

    public abstract Integer getInterval();

    public abstract void setInterval(Integer interval);

    public abstract String getHours();

    public abstract void setHours(String hours);

    public abstract String getMinutes();

    public abstract void setMinutes(String minutes);

    protected abstract String getActiveDaysOfWeek();

    public abstract void setActiveDaysOfWeek(String activeDaysOfWeek);

    public OAReminder getReminder() {
        // The model is rebuilt in four cases: there is no cache; the cached id is null while the
        // record has one; the ids differ; or the model reports itself invalid. The null-id clause
        // runs before equals, so equals is never called on a null model id.
        if ((mReminder == null) || (mReminder.getId() == null && getId() != null) || (getId() != null
                && !mReminder.getId().equals(getId())) || !mReminder.isValid()) {
            createReminderFromFields();
        }
        return mReminder;
    }

    /**
     * The stored schedule name selects the model's conversion, matched case-insensitively. An
     * empty schedule keeps the empty model's default. An unknown non-empty name runs
     * onScheduleNotSet and writes the model's resulting schedule back to the field, so the next
     * rebuild finds a known name. For certain days, the stored days are loaded into the model
     * before it is converted. Times are applied last, after the conversion.
     */
    private void createReminderFromFields() {
        mReminder = OAReminder.createEmptyOAReminder(getId());
        if (!TextUtils.isEmpty(getSchedule())) {
            if (getSchedule().equalsIgnoreCase(OAReminder.SCHEDULE.EVERY_X_DAYS.name())) {
                mReminder.convertToEveryXDays();
            } else if (getSchedule().equalsIgnoreCase(OAReminder.SCHEDULE.EVERY_X_HOURS.name())) {
                mReminder.convertToEveryXHours();
            } else if (isXTimesADay()) {
                mReminder.convertToXTimesADay();
            } else if (isCertainDays()) {
                onPreConvertToCertainDays();
                mReminder.convertToCertainDays();
            } else if (isAsNeeded()) {
                mReminder.convertToAsNeeded();
            } else {
                onScheduleNotSet();
                setSchedule(mReminder.getSchedule());
            }
        }
        mReminder.setInterval(getInterval());
        mReminder.setNextRunAtInMillis(getNextRunAt());
        mReminder.setEnabled(getEnabled());
        //use the last run time unless it is missing or precedes the starting time
        if ((getLastRunAtAsDateTime() != null && (getStartingAtAsDateTime() == null || !getLastRunAtAsDateTime().isBefore(getStartingAtAsDateTime())))) {
            mReminder.setLastRunAt(getLastRunAtAsDateTime());
        } else {
            mReminder.setStartingAt(getStartingAtAsDateTime());
        }
        setTimes();
    }

    /**
     * Precondition: getSchedule() must not be null. createReminderFromFields reaches these checks
     * only after its non-empty test.
     */
    public boolean isAsNeeded() {
        return getSchedule().equalsIgnoreCase(OAReminder.SCHEDULE.AS_NEEDED.name());
    }

    public boolean isXTimesADay() {
        return getSchedule().equalsIgnoreCase(OAReminder.SCHEDULE.X_TIMES_A_DAY.name());
    }

    public boolean isCertainDays() {
        return getSchedule().equalsIgnoreCase(OAReminder.SCHEDULE.CERTAIN_DAYS.name());
    }

    public boolean isEveryXDays() {
        return getSchedule().equalsIgnoreCase(OAReminder.SCHEDULE.EVERY_X_DAYS.name());
    }

    /**
     * "1, 3 ,5" splits to [1,3,5]. An unparsable entry is left as 0, so "1,x" becomes [1,0]. A
     * non-empty string always yields at least one element, so the method then returns true.
     */
    private boolean fillActiveDaysFromDB() {
        boolean hasActiveDays = false;
        if (mReminder != null) {
            if (!TextUtils.isEmpty(getActiveDaysOfWeek())) {
                final String[] activeDaysAsArray = getActiveDaysOfWeek().split("\\s*,\\s*");
                final int[] activeDays = new int[activeDaysAsArray.length];
                for (int i = 0; i < activeDays.length; i++) {
                    try {
                        activeDays[i] = Integer.valueOf(activeDaysAsArray[i]);
                    } catch (final NumberFormatException e) {
                        //ignore number format exception
                    }
                }
                mReminder.setActiveDaysOfWeek(activeDays);
                if(activeDays.length > 0) {
                    hasActiveDays = true;
                }
            }
        }
        return hasActiveDays;
    }

    /**
     * [1,3,5] is stored as "1,3,5". A null or empty list is stored as an empty string.
     */
    protected void setActiveDaysOfWeek(List<Integer> activeDaysList) {
        if (activeDaysList == null || activeDaysList.isEmpty()) {
            setActiveDaysOfWeek("");
        } else {
            setActiveDaysOfWeek(TextUtils.join(",", activeDaysList));
        }
    }

    /**
     * Subclasses can override this hook to prepare the model before it is converted to certain
     * days.
     */
    protected void onPreConvertToCertainDays() {
        fillActiveDaysFromDB();
    }

    private void setTimes() {
        // Both hours and minutes must be present. They pair by index: "8, 20" and "0, 30" become
        // 08:00 and 20:30, and the same times are used for weekdays and weekends. trim() absorbs
        // the ", " separators that setReminder writes.
        if (!TextUtils.isEmpty(getHours()) && !TextUtils.isEmpty(getMinutes())) {
            final String[] hoursAsStringArray = getHours().split(",");
            final String[] minutesAsStringArray = getMinutes().split(",");
            if (hoursAsStringArray.length > 0 && minutesAsStringArray.length > 0) {
                int[] hoursAsInt = stringArrayToIntArray(hoursAsStringArray);
                int[] minutesAsInt = stringArrayToIntArray(minutesAsStringArray);
                mReminder.setWeekdaysTime(hoursAsInt, minutesAsInt);
                mReminder.setWeekendsTime(hoursAsInt, minutesAsInt);
            }
        }
    }

    private int[] stringArrayToIntArray(String[] stringArray) {
        int[] newArray = new int[stringArray.length];
        for (int i = 0; i < stringArray.length; i++) {
            // Integer.valueOf throws NumberFormatException on a non-numeric entry;
            // fillActiveDaysFromDB swallows that error, but this method does not.
            newArray[i] = Integer.valueOf(stringArray[i].trim());
        }
        return newArray;
    }

    private DateTime getLastRunAtAsDateTime() {
        // Long.MAX_VALUE is treated like null, as having no last run.
        return getLastRunAt() != null && getLastRunAt() != Long.MAX_VALUE ?
                DateTime.now().withMillis(getLastRunAt()) : null;
    }

    private DateTime getStartingAtAsDateTime() {
        return getStartingTimestamp() != null ? DateTime.now().withMillis(getStartingTimestamp()) : null;
    }

    /**
     * The default fallback for an unknown schedule. Subclasses may choose another conversion.
     */
    protected void onScheduleNotSet() {
        mReminder.convertToXTimesADay();
    }

    /**
     * A null reminder clears only the cache and leaves the fields untouched. Active days are
     * written only for certain-days schedules. Only weekday times are stored, e.g. hours [8, 20]
     * become "8, 20", because setTimes rebuilds weekend times from the same values.
     */
    public void setReminder(OAReminder reminder) {
        mReminder = reminder;
        if (mReminder != null) {
            if (mReminder.getSchedule() != null) {
                setSchedule(mReminder.getSchedule().toString());
            }
            setInterval(mReminder.getInterval());
            setStartingTimestamp(mReminder.getStartingAt() == null ? null : mReminder.getStartingAt().getMillis());
            setLastRunAt(mReminder.getLastRunAt() == null ? null : mReminder.getLastRunAt().getMillis());
            setNextRunAt(mReminder.getNextRunAtInMillis());
            if (mReminder.isCertainDays()) {
                setActiveDaysOfWeek(mReminder.getDaysOfWeekActive());
            }
            ReminderTimes times = mReminder.getTimes();
            if (times != null) {
                setHours(Arrays.toString(times.getWeekdaysHour()).replace("[", "").replace("]", ""));
                setMinutes(Arrays.toString(times.getWeekdaysMinute()).replace("[", "").replace("]", ""));
            }
            setEnabled(mReminder.isEnabled());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data comes first, and the Parcel constructor must read these values in this
        // same order.
        super.writeToParcel(dest, flags);
        ParcelableUtils.writeString(dest, getType());
        ParcelableUtils.writeLong(dest, getLastRunAt());
        ParcelableUtils.writeLong(dest, getNextRunAt());
        ParcelableUtils.writeLong(dest, getCreatedAt());
        ParcelableUtils.writeLong(dest, getStartingTimestamp());

        ParcelableUtils.writeInt(dest, getInterval());
        ParcelableUtils.writeString(dest, getHours());
        ParcelableUtils.writeString(dest, getMinutes());
        ParcelableUtils.writeBoolean(dest, getEnabled());

    }

    public AbstractReminderContainer(Parcel in) {
        super(in);
        setType(ParcelableUtils.readString(in));
        setLastRunAt(ParcelableUtils.readLong(in));
        setNextRunAt(ParcelableUtils.readLong(in));
        setCreatedAt(ParcelableUtils.readLong(in));
        setStartingTimestamp(ParcelableUtils.readLong(in));

        setInterval(ParcelableUtils.readInt(in));
        setHours(ParcelableUtils.readString(in));
        setMinutes(ParcelableUtils.readString(in));
        setEnabled(ParcelableUtils.readBoolean(in));
    }

    /**
     * A null next run maps to Long.MAX_VALUE, meaning no scheduled run.
     */
    @Override
    public long getNextRunAtInMillis() {
        return getNextRunAt() != null ? getNextRunAt() : Long.MAX_VALUE;
    }

    @Override
    public long millisecondsUntilAlarm() {
        // This converts the wall-clock next run to the elapsed-realtime base: with the next run
        // 60,000 ms ahead and elapsedRealtime at 5,000,000, the result is 5,060,000.
        long timeUntilAlarm = (getNextRunAt() != null ? getNextRunAtInMillis() : Long.MAX_VALUE) -
                DateTimeUtils.currentTimeMillis();
        return SystemClock.elapsedRealtime() + timeUntilAlarm;
    }

    @Override
    public void calculateNextRunAt(boolean forceCalculation) {
        // The cache is cleared first so the calculation starts from the current field values
        // rather than from a stale model.
        resetReminder();
        getReminder().calculateNextRunAt(forceCalculation);
        //take in the recalculated next run time
        setNextRunAt(getReminder().getNextRunAtInMillis());
    }

    private void resetReminder() {
        mReminder = null;
    }

    @Override
    public int getIdForNotification(boolean isSnooze) {
        // A persisted record uses its id truncated to int; otherwise getHappenedAt() cast to int
        // is used.
        return isPersisted() ? getId().intValue() : (int) getHappenedAt();
    }

    @Override
    public void later() {
        // Flags the postponement for getNextInstanceAt(long), then copies the model's new next run
        // into the field.
        mIsLater = true;
        getReminder().later();
        updateNextRunAtFromHealthReminder();
    }

    private void updateNextRunAtFromHealthReminder() {
        setNextRunAt(getReminder().getNextRunAtInMillis());
    }

    /* Methods for Ical4J */
    public CharSequence getRRulesAsCharSequence() {
        return getEventManager().getRRulesAsCharSequence();
    }

    public List<RRule> getRRules() {
        return getEventManager().getRRules();
    }

    public Long getClosestPreviousInstance() {
        // The search window runs from the start of the day seven days ago to five seconds from
        // now. The latest instance in it is returned, or null when there is none.
        final Set<Long> oldInstances = getInstancesForPeriod(DateTime.now().withTimeAtStartOfDay().minusDays(7).getMillis(),
                DateTime.now().plusSeconds(5).getMillis());
        return oldInstances.isEmpty()?null:Collections.max(oldInstances);
    }

    public Long getNextInstanceAt() {
        return getNextInstanceAt(DateTimeUtils.currentTimeMillis());
    }

    /**
     * Should be used for calculating next instance at when the time is later
     * @param startSearchAtTime the time after which the next date is searched
     * @return the next instance at in millis
     */
    public Long getNextInstanceAt(long startSearchAtTime) {
        Long nextInstance;
        if(mIsLater) {
            mIsLater = false;
            nextInstance = getReminder().getNextRunAtInMillis();
        } else {
            // Each rule's next date after startSearchAtTime is found from its own seed, and the
            // earliest across all rules wins: rules giving 08:00 and 14:00 yield 08:00. With no
            // rules, the result stays null.
            List<RRule> rRuleList = getRRules();
            Date startSearchAtDate = new net.fortuna.ical4j.model.DateTime(startSearchAtTime);
            nextInstance = null;
            for (int i = 0; i < rRuleList.size(); i++) {
                Recur recur = rRuleList.get(i).getRecur();
                Date seedDate = createSeedDate(recur);
                Date nextDate = recur.getNextDate(seedDate, startSearchAtDate);
                if (nextInstance == null) {
                    nextInstance = nextDate.getTime();
                } else {
                    nextInstance = Math.min(nextInstance, nextDate.getTime());
                }
            }
        }
        return nextInstance;
    }

    /**
     * Creates a date for the seed from the starting timestamp, or else from today at the rule's first hour and minute
     * @param recur the current rule
     * @return the seed date
     */
    protected net.fortuna.ical4j.model.DateTime createSeedDate(Recur recur) {
        // Precondition: without a starting timestamp, the rule must have at least one hour and one
        // minute, because get(0) is read from both lists.
        return getStartingTimestamp() != null ?
                new net.fortuna.ical4j.model.DateTime(getStartingTimestamp().longValue()) :
                new net.fortuna.ical4j.model.DateTime(DateTime.now().withTimeAtStartOfDay().withHourOfDay(Integer.valueOf(recur.getHourList().get(0).toString()))
                        .withMinuteOfHour(Integer.valueOf(recur.getMinuteList().get(0).toString())).getMillis());
    }

    /**
     * @param dtStartInMillis starting time for the search
     * @param dtEndInMillis   ending time for the search
     * @return set of instance times in milliseconds
     */
    public Set<Long> getInstancesForPeriod(long dtStartInMillis, long dtEndInMillis) {
        // A set collapses instants produced by more than one rule, so two rules both firing at
        // 08:00 give one entry.
        Set<Long> instanceDates = new HashSet<>();
        List<RRule> rRuleList = getRRules();
        net.fortuna.ical4j.model.DateTime start = new net.fortuna.ical4j.model.DateTime(dtStartInMillis);
        net.fortuna.ical4j.model.DateTime end = new net.fortuna.ical4j.model.DateTime(dtEndInMillis);
        DateTime seedTime = DateTime.now();
        for (int i = 0; i < rRuleList.size(); i++) {
            Recur recur = rRuleList.get(i).getRecur();
            DateList currentDateList = recur.getDates(start, end, Value.DATE_TIME);

            for (int j = 0; j < currentDateList.size(); j++) {
                instanceDates.add(seedTime.withMillis(((net.fortuna.ical4j.model.DateTime) currentDateList.get(j)).getTime()).getMillis());
            }
        }
        return instanceDates;
    }

    /**
     * @param dtStartInMillis starting time for the search
     * @param dtEndInMillis   ending time for the search
     * @return number of normal occurrences
     */
    public int occurrencesInPeriod(long dtStartInMillis, long dtEndInMillis) {
        // Unlike getInstancesForPeriod, duplicates across rules are counted here, so two rules
        // both firing at 08:00 count 2.
        int nbInstances = 0;
        List<RRule> rRuleList = getRRules();
        net.fortuna.ical4j.model.DateTime start = new net.fortuna.ical4j.model.DateTime(dtStartInMillis);
        net.fortuna.ical4j.model.DateTime end = new net.fortuna.ical4j.model.DateTime(dtEndInMillis);
        for (int i = 0; i < rRuleList.size(); i++) {
            Recur recur = rRuleList.get(i).getRecur();
            DateList currentDateList = recur.getDates(start, end, Value.DATE_TIME);
            nbInstances += currentDateList.size();
        }
        return nbInstances;
    }

    private ReminderContainerEventManager getEventManager() {
        // One manager is created per container and built from this container.
        if (mEventManager == null) {
            mEventManager = new ReminderContainerEventManager(this);
        }
        return mEventManager;
    }

    public int getTotalInstancesToday() {
        int totalInstances = 0;
        final OAReminder reminder = getReminder();
        // Only X-times-a-day and certain-days schedules count, and every other schedule gives 0.
        // For certain days, today's Joda day of week (1 for Monday to 7 for Sunday) must be among
        // the active days. When getTimestamp() falls today, only the remaining times are counted;
        // otherwise the full times per day is used.
        if(reminder == null || !(reminder.isXTimesADay() || reminder.isCertainDays())){
            return totalInstances;
        }

        if (reminder.isXTimesADay()) {
            totalInstances = OADateUtils.isToday(getTimestamp()) ? countTodayFutureInstances() : reminder.getTimesPerDay();
        } else if (reminder.isCertainDays()) {
            List<Integer> activeDays = reminder.getDaysOfWeekActive();
            if(activeDays != null && activeDays.contains(DateTime.now().getDayOfWeek())) {
                totalInstances = OADateUtils.isToday(getTimestamp()) ? countTodayFutureInstances() : reminder.getTimesPerDay();
            }
        }
        return totalInstances;
    }

    private int countTodayFutureInstances() {
        int totalTimes = 0;
        if(getReminder() != null) {
            int[] reminderHours = getReminder().getWeekdaysHour();
            int[] reminderMinutes = getReminder().getWeekdaysMinute();
            // Hours and minutes pair by index, so both arrays must have the same non-zero length.
            // With times 08:00, 14:00 and 20:00 at 13:00, the count is 2. isAfter is strict, so a
            // time equal to now is not counted.
            if ((reminderHours != null && reminderMinutes != null) &&
                    reminderHours.length > 0 && reminderHours.length == reminderMinutes.length) {
                DateTime currentTime = DateTime.now();
                DateTime todayStartOfDay = currentTime.withTimeAtStartOfDay();
                for (int i = 0; i < reminderHours.length; i++) {
                    if (todayStartOfDay.withHourOfDay(reminderHours[i]).withMinuteOfHour(reminderMinutes[i]).isAfter(currentTime)) {
                        totalTimes++;
                    }
                }
            }
        }
        return totalTimes;
    }
}
