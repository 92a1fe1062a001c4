/*
 * Checks where the reminder notification leads once it is tapped. Prescriptions are posted to the
 * server with daily reminder hours one, two and three hours ahead. A sync stores them, and time
 * then moves past the last reminder so that all three are pending. Opening the activity named by
 * the notification's content intent starts the proxy screen, which opens one screen for each
 * pending entry and waits for a result from each. The tests answer those screens, feed the results
 * back to the proxy, and read the answered, taken and later flags stored for each prescription.
 */
package com.belbevan.ui.notification_landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.async.alarms.AlarmIntentService;
import com.belbevan.async.alarms.AlarmIntentServiceTest;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PendingPrescriptionDao;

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

@RunWith(RobolectricTestRunner.class)
public class ProxyPendingPrescriptionsActivityTest {

    @After
    public void realClock() {
        // Resets Joda-Time's clock to the system clock after each test, so a clock set during one
        // test does not carry into the next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** The user taps the reminder notification: the screen its content intent names opens. */
    static ProxyPendingPrescriptionsActivity tapNotification() {
        // Takes the first posted notification; with none posted, get(0) throws instead of opening
        // a screen.
        Notification notification = shadowOf((NotificationManager) PlanHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The saved intent of the content PendingIntent is what the system would start on a tap.
        Intent landing = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(ProxyPendingPrescriptionsActivity.class, landing).setup().get();
    }

    @Test
    public void doseRemindersAreAnsweredTakenNotTakenAndLater() {
        PlanHost.signedIn("ann.answer@example.com");
        int hour = DateTime.now().getHourOfDay();
        // The modulo wraps the hour past midnight: at 23 h the reminders fall at 0, 1 and 2 h.
        long first = AlarmIntentServiceTest.prescribe("Naproxen sodium 220mg Tablet", (hour + 1) % 24);
        long second = AlarmIntentServiceTest.prescribe("Acetaminophen 500mg Tablet", (hour + 2) % 24);
        long third = AlarmIntentServiceTest.prescribe("Celecoxib 200mg Capsule", (hour + 3) % 24);
        // The sync runs to the end before the wait, so all three prescriptions can be stored
        // locally.
        HostServices.runToEnd(SynchronizationService.class, new Intent(PlanHost.app(), SynchronizationService.class));
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 3);
        AppHost.settle(500);
        AlarmIntentServiceTest.deliver();
        // The third reminder is the latest of the three, so moving time to its trigger makes every
        // reminder due.
        AlarmIntentServiceTest.passTime(AlarmIntentServiceTest.reminderAlarm(AlarmIntentServiceTest.local(third)).triggerAtTime);
        // Robolectric removes each intent as it returns it, so the loop ends once the queue of
        // started activities is empty.
        while (shadowOf(PlanHost.app()).getNextStartedActivity() != null) {
            // The dose cards the alarms opened are left aside; the user answers from the notification.
        }
        // This time is read before any answer, and the later reminder must land exactly 3,600,000
        // ms after it.
        long answeredAt = DateTimeUtils.currentTimeMillis();

        ProxyPendingPrescriptionsActivity proxy = tapNotification();
        AppHost.settle(300);
        DosePendingPrescriptionsActivity cards = AppHost.next(proxy);
        AppHost.settle(300);
        // The cards begin with the prescription due last, then go back through the other two in
        // turn.
        assertTrue(AppHost.texts(cards).contains("Did you take 1 tablet of Celecoxib?"));
        answer(cards, R.id.form_yes);
        assertTrue(AppHost.texts(cards).contains("Acetaminophen"));
        answer(cards, R.id.form_no);
        assertTrue(AppHost.texts(cards).contains("Naproxen"));
        // Later on the last card ends the run of cards, so the cards screen finishes.
        answer(cards, R.id.form_later_done);
        assertTrue(cards.isFinishing());
        // Runs the alarm service work queued by the answers before the flags and the rescheduled
        // alarm are checked.
        HostServices.runAll(AlarmIntentService.class);
        // Robolectric does not deliver activity results by itself, so RESULT_OK is returned to the
        // proxy with the intent it started for a result; after that the proxy finishes.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppHost.settle(100);
        assertTrue(proxy.isFinishing());

        // Only the taken answer is expected to produce a log naming its medication at the server.
        AppHost.waitFor(() -> PlanHost.otherDevice().logs().toString().contains("\"medication\":\"Celecoxib 200mg Capsule\""));
        assertEquals("answered taken", pending(third));
        assertEquals("answered", pending(second));
        assertEquals("later", pending(first));
        // Choosing later moves the first reminder to one hour after the answers: answeredAt + 3600
        // × 1000 ms.
        assertEquals(answeredAt + 3600 * 1000L, AlarmIntentServiceTest.reminderAlarm(AlarmIntentServiceTest.local(first)).triggerAtTime);
    }

    /**
     * Posts a prescription of the given kind with a daily recurrence at minute 0 of the given
     * hour, and returns the id the server gives it.
     */
    static long prescribe(String type, int hour) {
        return PlanHost.otherDevice().post("api/prescriptions", "{\"type\":\"" + type
                + "\",\"ical\":\"DTSTART:20200101T000000Z\\nRRULE:FREQ=DAILY;INTERVAL=1;BYHOUR=" + hour
                + ";BYMINUTE=0\"}").get("id").getAsLong();
    }

    @Test
    public void painExerciseAndWeightRemindersLandOnTheirScreens() {
        PlanHost.signedIn("ann.landing@example.com");
        int hour = DateTime.now().getHourOfDay();
        long pain = prescribe("PainPrescription", (hour + 1) % 24);
        long weight = prescribe("WeightPrescription", (hour + 2) % 24);
        long exercise = prescribe("ExercisePrescription", (hour + 3) % 24);
        HostServices.runToEnd(SynchronizationService.class, new Intent(PlanHost.app(), SynchronizationService.class));
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 3);
        AppHost.settle(500);
        AlarmIntentServiceTest.deliver();
        AlarmIntentServiceTest.passTime(AlarmIntentServiceTest.reminderAlarm(AlarmIntentServiceTest.local(exercise)).triggerAtTime);
        // All three due reminders share one notification with a single text, not one notification
        // each.
        assertEquals(Arrays.asList("You have pending entries in your diary"), AlarmIntentServiceTest.shownTexts());

        ProxyPendingPrescriptionsActivity proxy = tapNotification();
        AppHost.settle(300);
        List<String> landings = new ArrayList<>();
        // Each pass takes the screen the proxy started, checks it, closes it, and returns a
        // cancelled result; the proxy ends the loop by finishing after the last entry.
        while (!proxy.isFinishing()) {
            // Peeking reads the pending request without removing it from Robolectric's queue.
            Intent intent = shadowOf(proxy).peekNextStartedActivityForResult().intent;
            Activity landed = AppHost.next(proxy);
            AppHost.settle(100);
            // Each landing screen is told it was opened by the proxy.
            assertTrue(intent.getBooleanExtra("from_proxy_activity", false));
            landings.add(landed.getClass().getSimpleName());
            // The landed screen must stay open on its own; the test closes it itself.
            assertFalse(landed.isFinishing());
            landed.finish();
            // A cancelled result must still move the proxy on to the next pending entry.
            shadowOf(proxy).receiveResult(intent, Activity.RESULT_CANCELED, null);
            AppHost.settle(100);
        }
        // Screens open from the latest due reminder back to the earliest: exercise, then weight,
        // then pain.
        assertEquals(Arrays.asList("ExerciseWeeklyReportActivity", "WeightPendingPrescriptionsActivity", "BodyActivity"), landings);
        // Cancelling a landing screen still marks its entry answered.
        assertEquals("answered", pending(pain));
        assertEquals("answered", pending(weight));
        assertEquals("answered", pending(exercise));
    }

    /** The user taps one of the card's buttons, then takes a moment. */
    static void answer(Activity cards, int button) {
        cards.findViewById(button).performClick();
        AppHost.settle(300);
    }

    static String pending(long platformId) {
        // Looks up the pending entry by the local id of the prescription, not by the server id;
        // unique() allows at most one entry.
        PendingPrescription entry = PlanHost.db().getPendingPrescriptionDao().queryBuilder().where(
                PendingPrescriptionDao.Properties.PrescriptionId.eq(AlarmIntentServiceTest.local(platformId).getId())).unique();
        // Reloads the row so that changes written by the services replace any values greenDAO has
        // cached.
        entry.refresh();
        // Concatenates the flags: answered and taken gives "answered taken", answered alone gives
        // "answered", and later alone gives "later".
        return (entry.getAnswered() ? "answered" : "") + (entry.getTaken() ? " taken" : "") + (entry.getLaterSelected() ? "later" : "");
    }
}
