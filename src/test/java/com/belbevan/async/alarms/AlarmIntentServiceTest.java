/*
 * Tests the medication reminder path. A prescription is saved in the editor or brought in by sync,
 * and that programs an RTC_WAKEUP alarm. Firing the alarm through the shadow alarm manager, then
 * delivering broadcasts and running AlarmIntentService, either shows a reminder or warning or
 * stores the dose silently, and programs the next day's alarm. The static helpers (deliver,
 * prescribe, local, reminderAlarm, fire, passTime, shownTexts) are shared with other test classes.
 * fire and passTime pin the Joda clock to alarm times, so each test relies on the @After method to
 * give the clock back.
 */
package com.belbevan.async.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.GridView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.DiaryHost;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivityTest;
import com.belbevan.ui.notification_landing.SingleTaskDosePendingPrescriptionsActivity;
import com.belbevan.ui.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmIntentServiceTest {

    /**
     * fire and passTime leave the Joda clock fixed at an alarm's time, and without this reset the
     * next test would start at that frozen instant.
     */
    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Looked up again on each call, so scheduling changes made by the app since the last call are
     * seen.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) PlanHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Delivers the broadcasts sent so far and runs the alarm service they start, as the system does. */
    public static void deliver() {
        // Broadcasts go out before the service runs, because the service work to run is what those
        // broadcasts start.
        HostServices.deliverSent();
        HostServices.runAll(AlarmIntentService.class);
    }

    @Test
    public void savedPrescriptionProgramsItsAlarmWhichShowsTheReminderAndStoresAPendingDose() {
        PlanHost.signedIn("ann.alarm@example.com");
        // Adds a medication through the editor: catalog search, frequency at position 0, number
        // picker confirmed, then save.
        EditDosePrescriptionActivity edit = EditDosePrescriptionActivityTest.openAddMedication();
        EditDosePrescriptionActivityTest.pickFromCatalog(edit, "ibu");
        EditDosePrescriptionActivityTest.pickFrequency(edit, 0);
        EditDosePrescriptionActivityTest.dialog(edit, "number_picker_tag").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);
        edit.findViewById(R.id.edit_save).performClick();
        // The alarm is read only after the row exists and has its platform id, so the lookup by
        // local id below finds it.
        AppHost.waitFor(() -> EditDosePrescriptionActivityTest.saved("Ibuprofen") != null
                && EditDosePrescriptionActivityTest.saved("Ibuprofen").getPlatformId() != null);
        AppHost.settle(300);
        // Hands the scheduling broadcast to the alarm service, which programs the alarm checked
        // below.
        deliver();

        Prescription prescription = EditDosePrescriptionActivityTest.saved("Ibuprofen");
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(prescription);
        DateTime at = new DateTime(alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm is for the next 08:00, strictly after now and less than a day away. A run at
        // 10:00 therefore expects tomorrow 08:00.
        assertEquals(8, at.getHourOfDay());
        assertEquals(0, at.getMinuteOfHour());
        assertTrue(at.isAfterNow() && at.isBefore(DateTime.now().plusDays(1)));

        // Fixes the clock at the trigger time before firing, so the service sees that time as now.
        fire(alarm);

        assertEquals(Arrays.asList("It is time for your medication"), shownTexts());
        PendingPrescription pending = PlanHost.db().getPendingPrescriptionDao().loadAll().get(0);
        assertEquals(prescription.getId(), pending.getPrescriptionId());
        // The pending dose is stamped with the alarm time with its seconds set to zero, so
        // 08:00:00 for an alarm at 08:00.
        assertEquals(at.withSecondOfMinute(0).getMillis(), pending.getTimestamp());
        assertFalse(pending.getAnswered());
        // The first activity started after firing is the pending-doses card, keyed by the local
        // prescription id.
        Intent card = shadowOf(PlanHost.app()).getNextStartedActivity();
        assertEquals(SingleTaskDosePendingPrescriptionsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals((long) prescription.getId(), card.getLongExtra("extra_reminder_id", -1));
        // Firing reprograms the same prescription one day later. Both sides drop their seconds, so
        // only the minute has to match.
        assertEquals(at.plusDays(1).withSecondOfMinute(0).getMillis(),
                new DateTime(reminderAlarm(prescription).triggerAtTime).withSecondOfMinute(0).getMillis());
    }

    /**
     * Collects the content text of every posted notification, in the order the shadow lists them,
     * so an empty list means nothing was shown.
     */
    public static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) PlanHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        return texts;
    }

    @Test
    public void withRemindersTurnedOffTheDoseIsStoredAsAnsweredAndNothingIsShown() {
        PlanHost.signedIn("ann.quiet@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Turns the reminders switch off in settings before any dose is synced, so the fired alarm
        // later meets the setting already off.
        SwitchPreference reminders = (SwitchPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_fragment_holder)).findPreference(settings.getString(R.string.pref_notifications_enabled_key));
        reminders.setChecked(false);
        // Daily at the coming hour, wrapping at midnight: at 23:40 the hour is 0, and the alarm
        // falls on tomorrow 00:00.
        long naproxen = prescribe("Naproxen sodium 220mg Tablet", (DateTime.now().getHourOfDay() + 1) % 24);
        HostServices.runToEnd(SynchronizationService.class, new Intent(PlanHost.app(), SynchronizationService.class));
        AppHost.waitFor(() -> PlanHost.db().getPlannedDoseDao().count() > 0);
        AppHost.settle(300);
        deliver();
        // Empties the started-activity queue, so the final assertNull only concerns what the fired
        // alarm opens.
        while (shadowOf(PlanHost.app()).getNextStartedActivity() != null) {
            // What the app opened so far is on screen already.
        }

        fire(reminderAlarm(local(naproxen)));

        assertEquals(0, shownTexts().size());
        PendingPrescription pending = PlanHost.db().getPendingPrescriptionDao().loadAll().get(0);
        // With reminders off the dose is still stored, but it is marked answered at once.
        assertTrue(pending.getAnswered());
        assertNull(shadowOf(PlanHost.app()).getNextStartedActivity());
    }

    @Test
    public void aUserWhoMissedTheLastDaysDosesIsWarnedInsteadOfReminded() {
        PlanHost.signedIn("ann.missed@example.com");
        int hour = (DateTime.now().getHourOfDay() + 1) % 24;
        // Starts five days back, so past planned doses exist that nobody answered; the wait below
        // asks for more than four of them.
        long naproxen = prescribe("Naproxen sodium 220mg Tablet", hour,
                DateTime.now().minusDays(5).withTimeAtStartOfDay());
        HostServices.runToEnd(SynchronizationService.class, new Intent(PlanHost.app(), SynchronizationService.class));
        AppHost.waitFor(() -> PlanHost.db().getPlannedDoseDao().count() > 4);
        AppHost.settle(300);
        deliver();

        fire(reminderAlarm(local(naproxen)));

        Notification warning = shadowOf((NotificationManager) PlanHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The first notification carries the missed-doses title rather than the reminder text, yet
        // exactly one pending dose is still stored.
        assertEquals("You are missing doses", shadowOf(warning).getContentTitle().toString());
        assertEquals(1, PlanHost.db().getPendingPrescriptionDao().count());
    }

    /** A dose prescription stored at the server by the user's other device, daily at the hour since today. */
    public static long prescribe(String medication, int hour) {
        return prescribe(medication, hour, DateTime.now().withTimeAtStartOfDay());
    }

    /**
     * Posts the prescription as the user's other device, starting on since's day at the hour. It
     * returns the server id, which becomes the local row's platform id once a sync brings it in.
     */
    static long prescribe(String medication, int hour, DateTime since) {
        return PlanHost.otherDevice().post("api/prescriptions",
                DiaryHost.dosePrescriptionFrom(medication, since, since.withHourOfDay(hour))).get("id").getAsLong();
    }

    /**
     * greenDAO's unique() gives null when no row has this platform id, for example before the sync
     * has run.
     */
    public static Prescription local(long platformId) {
        return PlanHost.db().getPrescriptionDao().queryBuilder()
                .where(PrescriptionDao.Properties.PlatformId.eq(platformId)).unique();
    }

    @Test
    public void bootProgramsTheRemindersAgainAndDeletedOnesRemindNoMore() {
        PlanHost.signedIn("ann.boot@example.com");
        // The first reminder always comes before the second, whatever the time of day.
        int firstHour = (DateTime.now().getHourOfDay() + 1) % 24;
        // Wrapping keeps the order: at 22:30 the first alarm is 23:00 today and the second is
        // 00:00 tomorrow.
        int secondHour = (firstHour + 1) % 24;
        long naproxen = prescribe("Naproxen sodium 220mg Tablet", firstHour);
        long acetaminophen = prescribe("Acetaminophen 500mg Tablet", secondHour);
        HostServices.runToEnd(SynchronizationService.class, new Intent(PlanHost.app(), SynchronizationService.class));
        // The sync ends by fetching the planned doses of what it brought.
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 2
                && PlanHost.db().getPlannedDoseDao().queryBuilder().where(PlannedDoseDao.Properties.Medication
                .eq("Acetaminophen 500mg Tablet")).count() > 0);
        AppHost.settle(300);
        deliver();
        Prescription first = local(naproxen);
        Prescription second = local(acetaminophen);
        assertNotNull(reminderAlarm(first));
        assertNotNull(reminderAlarm(second));

        AlarmManager manager = (AlarmManager) PlanHost.app().getSystemService(Context.ALARM_SERVICE);
        // Clears every scheduled alarm, since alarms do not survive a reboot, so any alarm found
        // afterwards was programmed by the boot handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            manager.cancel(alarm.operation);
        }
        PlanHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        deliver();
        ShadowAlarmManager.ScheduledAlarm firstAlarm = reminderAlarm(first);
        ShadowAlarmManager.ScheduledAlarm secondAlarm = reminderAlarm(second);
        // The reprogrammed alarms keep each prescription's own hour.
        assertEquals(firstHour, new DateTime(firstAlarm.triggerAtTime).getHourOfDay());
        assertEquals(secondHour, new DateTime(secondAlarm.triggerAtTime).getHourOfDay());

        HealthPlanActivity plan = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
        ((GridView) plan.findViewById(R.id.square_gridview)).performItemClick(null, 0, 0);
        EditDosePrescriptionActivity edit = AppHost.next(plan);
        edit.findViewById(R.id.edit_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 1);
        AppHost.settle(300);
        deliver();
        // Cancelled before its row went, not left to fire under a local id that another may take.
        assertNull(reminderAlarm(first));
        // Runs the clock through the deleted prescription's old time. Any alarm that is still due
        // fires on the way, and the assertions show that none of them reminds or stores a dose.
        passTime(firstAlarm.triggerAtTime);
        assertEquals(0, shownTexts().size());
        assertEquals(0, PlanHost.db().getPendingPrescriptionDao().count());
        assertNotNull(reminderAlarm(second));
    }

    /** The reminder alarm programmed for the prescription. */
    public static ShadowAlarmManager.ScheduledAlarm reminderAlarm(Prescription prescription) {
        // Matches on the trigger action and on the local prescription id in the saved intent; -1
        // is what a missing extra reads as. Returns the first match in list order, or null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("org.mivonex.scheduler.triggerAlarm".equals(intent.getAction())
                    && intent.getLongExtra("extra_health_reminder_id", -1) == prescription.getId()) {
                return alarm;
            }
        }
        return null;
    }

    /** The clock runs to the given time, the system firing each alarm that falls due on the way. */
    public static void passTime(long until) {
        // Each round fires the earliest alarm due at or before until. Firing can program new
        // alarms, such as the next day's reminder, so the list is scanned again every time.
        while (true) {
            ShadowAlarmManager.ScheduledAlarm next = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                // The strict < keeps the first listed alarm on ties. With alarms at 09:00 and
                // 10:00 and until at 09:30, only the 09:00 alarm qualifies.
                if (alarm.triggerAtTime <= until && (next == null || alarm.triggerAtTime < next.triggerAtTime)) {
                    next = alarm;
                }
            }
            if (next == null) {
                // When no alarm is due by until, the clock ends pinned at until.
                DateTimeUtils.setCurrentMillisFixed(until);
                return;
            }
            fire(next);
        }
    }

    /** The clock reaches the alarm's time and the system fires it. */
    static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime);
        // The clock is set first, so code that reads now during the alarm sees the trigger time.
        alarms().fireAlarm(alarm);
        AppHost.settle(50);
        deliver();
    }
}
