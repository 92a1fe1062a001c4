/*
 * Builds an OAReminder for a Prescription from iCalendar text that arrives JSON-escaped, with
 * surrounding quotes and literal backslash-n separators. The DTSTART line sets the prescription's
 * starting timestamp and the reminder's start. Each RRULE line sets the schedule type, and
 * non-daily rules also set the active days and interval. Hours and minutes from all rules are
 * merged into the reminder's daily times. The prescription's ical is rewritten as the comma-joined
 * rule texts, and the reminder is attached last.
 */
package com.belbevan.model.reminder;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.belbevan.model.greendao.Prescription;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;
import net.fortuna.ical4j.model.parameter.TzId;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.DtStart;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class PrescriptionICalParser {
    private static final String TAG = PrescriptionICalParser.class.getSimpleName();

    public static void fillPrescription(Prescription reminderContainer, String ical) {
        // Starts as an as-needed reminder, which stays that way when no RRULE is found; a missing
        // id is replaced by 1.
        OAReminder reminder = OAReminder.createAsNeededReminder(reminderContainer.getId() == null ? 1 : reminderContainer.getId());

        Long dateStart = extractDtStartFromIcal(ical);
        reminderContainer.setStartingTimestamp(dateStart);
        reminder.setStartingAt(new DateTime(reminderContainer.getStartingTimestamp()));


        List<Recur> recurList = extractRecurFromIcal(ical);
        if (!recurList.isEmpty()) {
            NumberList minuteList = new NumberList();
            NumberList hourList = new NumberList();
            StringBuilder rruleStringBuilder = new StringBuilder();
            for (int recurIndex = 0; recurIndex < recurList.size(); recurIndex++) {
                Recur recur = recurList.get(recurIndex);
                // Each rule converts the schedule again, so with several rules the last one
                // decides the type. DAILY resets to one 08:00 time with no active days; any other
                // frequency becomes a certain-days schedule.
                if (recur.getFrequency().equals("DAILY")) {
                    reminder.convertToXTimesADay();
                }
                else {
                    reminder.convertToCertainDays();
                    fillActiveDays(reminder, recur);

                    reminder.setInterval(recur.getInterval());
                    reminderContainer.setActiveDaysOfWeek(StringUtils.join(reminder.getDaysOfWeekActive(), ","));

                }
                minuteList.addAll(recur.getMinuteList());
                // Example: rules with BYHOUR=8;BYMINUTE=0 and BYHOUR=20;BYMINUTE=30 merge into
                // hours {8, 20} and minutes {0, 30}.
                hourList.addAll(recur.getHourList());

                // A comma goes only between rules, never before the first.
                if (!TextUtils.isEmpty(rruleStringBuilder)) {
                    rruleStringBuilder.append(",");
                }
                rruleStringBuilder.append(recur.toString());
            }

            reminderContainer.setIcal(rruleStringBuilder.toString());
            if (!hourList.isEmpty()) {
                int[] hours = numberListToArray(hourList);
                int[] minutes = numberListToArray(minuteList);
                // Rules without BYMINUTE get minute 0 for each hour.
                if (minutes.length == 0) {
                    minutes = new int[hours.length];
                    for (int i = 0; i < minutes.length; i++) {
                        minutes[i] = 0;
                    }
                }
                reminder.setWeekdaysTime(hours, minutes);
                reminder.setWeekendsTime(hours, minutes);
            }
        }
        reminderContainer.setReminder(reminder);
    }

    private static Long extractDtStartFromIcal(String ical) {
        if (!TextUtils.isEmpty(ical)) {
            String[] icals = extractIcalProperties(ical);
            for (String ical1 : icals) {
                if (ical1.startsWith("DTSTART")) {

                    String[] timeZoneAndTime = ical1.split(":");
                    if (timeZoneAndTime.length > 1) {
                        try {
                            // The text before the first colon, minus the DTSTART;TZID= prefix, is
                            // taken as the zone id; the text after the colon is the local
                            // date-time value, parsed in that zone.
                            String timeZone = timeZoneAndTime[0].replace("DTSTART;TZID=", "");
                            DtStart dtStart = new DtStart();
                            dtStart.getParameters().add(Value.DATE_TIME);
                            dtStart.getParameters().add(new TzId(timeZone));
                            dtStart.setTimeZone(TimeZoneRegistryFactory.getInstance().createRegistry().getTimeZone(timeZone));
                            dtStart.setValue(timeZoneAndTime[1]);
                            // Returns the first DTSTART that parses. A parse failure is printed
                            // and the search continues; null is returned when none parses.
                            return dtStart.getDate().getTime();
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    public static List<Recur> extractRecurFromIcal(String ical) {
        List<Recur> recurList = new ArrayList<>();

        if (!TextUtils.isEmpty(ical)) {
            String[] icals = extractIcalProperties(ical);
            for (int j = 0; j < icals.length; j++) {
                String[] keywords = icals[j].split(":");
                // Only lines whose trimmed name is exactly RRULE count; a rule that fails to parse
                // is printed and skipped.
                if (keywords.length > 1 && keywords[0].trim().equals("RRULE")) {
                    try {
                        recurList.add(new Recur(keywords[1]));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return recurList;
    }

    private static String[] extractIcalProperties(String ical) {
        // Strips double quotes and two-character backslash-r sequences, then splits on the
        // two-character sequence backslash-n, which matches the text JsonElement.toString produces
        // for a JSON string.
        return ical.replace("\"", "").replace("\\r", "").split("\\\\n");
    }

    public static void fillPrescription(Prescription reminderContainer, JsonElement ical) {
        fillPrescription(reminderContainer, ical != null ? ical.toString() : null);
    }

    protected static void fillActiveDays(OAReminder reminder, Recur recur) {
        WeekDayList activeDaysInJavaFormat = recur.getDayList();

        Calendar calendar = Calendar.getInstance();
        int[] activeDaysOfWeek = new int[activeDaysInJavaFormat.size()];
        for (int j = 0; j < activeDaysInJavaFormat.size(); j++) {
            // Maps an ical4j weekday to a java.util.Calendar day within the current week, then
            // reads it back in Joda numbering (Monday 1 to Sunday 7); for example SU becomes 7.
            calendar.set(Calendar.DAY_OF_WEEK, WeekDay.getCalendarDay((WeekDay) activeDaysInJavaFormat.get(j)));

            activeDaysOfWeek[j] = new DateTime(calendar.getTimeInMillis()).getDayOfWeek();
        }

        reminder.setActiveDaysOfWeek(activeDaysOfWeek);
    }

    private static int[] numberListToArray(NumberList numberList) {
        int[] numbers = new int[numberList.size()];
        for (int i = 0; i < numberList.size(); i++){
            numbers[i] = ((Number)numberList.get(i)).intValue();
        }
        return numbers;
    }
}
