/*
 * Turns the container's OAReminder back into iCalendar recurrence rules. Certain days give one
 * WEEKLY rule, X times a day gives one DAILY rule per time, and every X days gives one DAILY rule
 * using the container's interval. An as-needed or every-X-hours reminder, a null reminder, or any
 * build failure yields an empty list. getRRulesAsCharSequence prepends a DTSTART taken from a
 * temporary VEvent, whose start comes from the starting timestamp, the last run or the current
 * time.
 */
package com.belbevan.model.reminder;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.RRule;

import org.joda.time.DateTime;

public class ReminderContainerEventManager {

    private static final String TAG = ReminderContainerEventManager.class.getSimpleName();

    private final AbstractReminderContainer mReminderContainer;

    public ReminderContainerEventManager(AbstractReminderContainer reminderContainer) {
        if (reminderContainer == null)
            throw new IllegalArgumentException("Reminder container can't be null");
        mReminderContainer = reminderContainer;
    }

    public CharSequence getRRulesAsCharSequence() {
        List<RRule> rRuleList = getRRules();

        StringBuilder rruleBuffer = new StringBuilder();
        // The VEvent serves only to produce the DTSTART property text; the rule texts follow it
        // with no separator added here.
        rruleBuffer.append(createEvent().getProperty("DTSTART").toString());
        for (int rRuleindex = 0; rRuleindex < rRuleList.size(); rRuleindex++) {
            rruleBuffer.append(rRuleList.get(rRuleindex).toString());
        }

        return rruleBuffer;
    }


    public List<RRule> getRRules() {
        if (getReminder() != null && !getReminder().isAsNeeded()) {
            try {
                if (getReminder().isCertainDays()) {
                    return createCertainDaysRRule();
                }
                else if (getReminder().isXTimesADay()) {
                    return createXTimesADaysRRule();
                }
                else if (getReminder().isEveryXDays()) {
                    return createEveryXDaysRRule();
                }
            }
            catch (IOException | URISyntaxException | ValidationException | ParseException e) {
                // Errors are printed and the method falls through to an empty list, the same
                // result as an unhandled schedule.
                e.printStackTrace();
            }
        }
        return createEmptyRRuleList();

    }

    private Recur createCertainDaysRecur() {
        Recur recur = createBaseRecur();
        recur.setFrequency("WEEKLY");
        DateTime weekdayDateTime = DateTime.now();

        recur.getDayList().clear();
        for (int day = 0; day < getReminder().getDaysOfWeekActive().size(); day++) {
            // Converts Joda day numbers (Monday 1 to Sunday 7) into ical4j weekdays by moving a
            // date within the current week and converting its Calendar; for example 1 becomes MO.
            weekdayDateTime = weekdayDateTime.withDayOfWeek(getReminder().getDaysOfWeekActive().get(day));
            WeekDay weekDay = WeekDay.getWeekDay(weekdayDateTime.toCalendar(Locale.getDefault()));
            recur.getDayList().add(weekDay);
        }
        // Uses the reminder's interval, which defaults to 1 for this schedule when unset.
        recur.setInterval(getReminder().getInterval());
        return recur;
    }

    private List<RRule> createEveryXDaysRRule() throws ValidationException {
        Recur recur = createBaseRecur();
        recur.setFrequency("DAILY");
        // Takes the interval from the container rather than from the reminder; the weekday hour
        // and minute arrays must each hold at least one entry.
        recur.setInterval(mReminderContainer.getInterval());
        //set default to first time
        recur.getHourList().add(getReminder().getWeekdaysHour()[0]);
        recur.getMinuteList().add(getReminder().getWeekdaysMinute()[0]);
        List<RRule> rRuleList = createEmptyRRuleList();
        RRule rRule = new RRule(recur);
        rRule.validate();
        rRuleList.add(rRule);
        return rRuleList;
    }

    private List<RRule> createXTimesADaysRRule() throws ValidationException, ParseException, IOException, URISyntaxException {
        //create a reccurance rule for each reminder time
        List<Recur> recurList = new ArrayList<>();
        // Example: weekday times 08:00 and 20:30 give two DAILY rules, one with
        // BYHOUR=8;BYMINUTE=0 and one with BYHOUR=20;BYMINUTE=30. Weekend times are not read.
        for(int index = 0; index < getReminder().getTimesPerDay(); index++) {
            Recur recur = createBaseRecur();
            recur.setFrequency("DAILY");
            recur.setInterval(1);
            recur.getHourList().add(getReminder().getWeekdaysHour()[index]);
            recur.getMinuteList().add(getReminder().getWeekdaysMinute()[index]);
            recurList.add(recur);
        }
        List<RRule> rRuleList = createEmptyRRuleList();
        for (int index = 0; index < recurList.size(); index++){
            RRule rRule = new RRule(recurList.get(index));
            rRule.validate();
            rRuleList.add(rRule);
        }
        return rRuleList;
    }

    private Recur createBaseRecur() {
        return new Recur();
    }

    private List<RRule> createCertainDaysRRule() throws ParseException, ValidationException, IOException, URISyntaxException {
        //create a single weekly RRULE for the active days
        Recur recur = createCertainDaysRecur();
        //set default to first time
        recur.getHourList().add(getReminder().getWeekdaysHour()[0]);
        recur.getMinuteList().add(getReminder().getWeekdaysMinute()[0]);

        RRule rRule = new RRule();
        // The rule is built from the Recur's text and parsed again, which is why this path
        // declares ParseException.
        rRule.setValue(recur.toString());
        rRule.validate();
        List<RRule> rRuleList = createEmptyRRuleList();
        rRuleList.add(rRule);
        return rRuleList;
    }

    private OAReminder getReminder() {
        return mReminderContainer.getReminder();
    }


    private VEvent createEvent() {
        return new VEvent(getDateStart(), "blab");
    }

    private net.fortuna.ical4j.model.DateTime getDateStart(){
        //for everyXDays, use the starting timestamp; otherwise the last run or now
        DateTime dtStart;
        // Only every-X-days uses the stored starting timestamp; otherwise the last run is used, or
        // the current time when there is no last run.
        if(mReminderContainer.isEveryXDays() && mReminderContainer.getStartingTimestamp()!=null) {
            dtStart = new DateTime(mReminderContainer.getStartingTimestamp());
        }else if(mReminderContainer.getLastRunAt() == null){
            dtStart = DateTime.now();
        }else{
            dtStart = new DateTime(mReminderContainer.getLastRunAt());
        }
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        // The start is expressed in the device's default time zone, looked up by its id in the
        // ical4j registry.
        TimeZone timezone = registry.getTimeZone(java.util.TimeZone.getDefault().getID());
        net.fortuna.ical4j.model.DateTime dt = new net.fortuna.ical4j.model.DateTime(dtStart.toDate());
        dt.setTimeZone(timezone);
        return dt;
    }

    private List<RRule> createEmptyRRuleList() {
        return new ArrayList<>();
    }
}
