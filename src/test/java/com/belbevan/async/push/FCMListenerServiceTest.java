/*
 * Tests how the app handles server pushes and token refreshes. push builds the messaging-event
 * intent and copies the feed entry's present, non-null fields as string extras. It then runs
 * FCMListenerService through create, start and destroy. The tests cover these cases: a message
 * push fetches the message and notifies; a follower change notifies while the user's own
 * prescription only syncs; pushes meant for another account, or about data already synced, are
 * ignored; and a logout push ends the session, data and alarms. The last test covers a refreshed
 * token sent as a header on POST. Reminder helpers come from AlarmIntentServiceTest, whose
 * passTime pins the Joda clock.
 */
package com.belbevan.async.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.async.alarms.AlarmIntentServiceTest;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.retrofit.OARetrofitSpiceService;
import com.belbevan.async.spice.retrofit.SourceTokenProbe;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.DiaryHost;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.login.LoginActivity;
import com.belbevan.ui.people.message.ConversationActivity;
import com.belbevan.utils.PushGcmSupport;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class FCMListenerServiceTest {

    private Application mApp;

    @Before
    public void setUp() {
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * The logout test runs passTime, which leaves the Joda clock fixed, so the clock is given back
     * after each test.
     */
    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }


    /**
     * The push the server sends about a feed entry, delivered to the app as the host does.
     */
    private void push(String username, JsonObject activity) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "YOUR_SENDER_ID")
                .putExtra("username", username);
        // Only these keys are copied; any other field of the feed entry never reaches the service,
        // and numeric values arrive as text.
        for (String key : new String[]{"category", "verb", "actor", "target_type", "target_id", "url", "timestamp"}) {
            if (activity.has(key) && !activity.get(key).isJsonNull()) {
                intent.putExtra(key, activity.get(key).getAsString());
            }
        }
        // The service gets one start with id 1 and is destroyed right after it, as happens for a
        // single delivered message.
        Robolectric.buildService(FCMListenerService.class, intent).create().startCommand(0, 1).destroy();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aMessagePushBringsTheMessageInAndNotifies() {
        OtherDevice ann = OtherDevice.register("Ann Fox", "ann.push@example.com");
        OtherDevice eve = OtherDevice.register("Eve Moss", "eve.push@example.com");
        AppHost.signIn("ann.push@example.com", "secret123");

        // The message is sent to the signed-in user, and that user's latest feed entry is the push
        // payload.
        eve.post("api/messages", "{\"to\":\"" + ann.username + "\",\"text\":\"How is the knee?\"}");
        push(ann.username, ann.lastActivity());

        DaoSession db = OAGreenDao.getDaoSession(mApp);
        AppHost.waitFor(() -> db.getMessageDao().count() == 1);
        assertEquals("How is the knee?", db.getMessageDao().loadAll().get(0).getText());
        Notification notification = notifications().get(0);
        assertEquals(mApp.getString(R.string.message_notification_title), title(notification));
        // The saved intents form the back stack: the last one is shown, and the list of people
        // sits beneath it.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent conversation = opens[opens.length - 1];
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals(eve.username, conversation.getStringExtra("extra_interlocutor"));
        assertEquals(PeopleActivity.class.getName(), opens[0].getComponent().getClassName());
    }

    @Test
    public void teamChangesNotifyButTheUsersOwnChangesOnlySync() throws Exception {
        OtherDevice ann = OtherDevice.register("Ann Gray", "ann.team@example.com");
        OtherDevice eve = OtherDevice.register("Eve Park", "eve.team@example.com");
        AppHost.signIn("ann.team@example.com", "secret123");
        DaoSession db = OAGreenDao.getDaoSession(mApp);

        eve.call("PUT", "api/followers/" + ann.username, null);
        push(ann.username, ann.lastActivity());
        AppHost.waitFor(() -> db.getContactDao().load(eve.username) != null);
        Notification notification = notifications().get(0);
        assertEquals(mApp.getString(R.string.people_notification_title), title(notification));
        Intent people = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PeopleActivity.class.getName(), people.getComponent().getClassName());
        // Tab 1 is the tab this notification opens on.
        assertEquals(1, people.getIntExtra("extra_initial_tab", -1));

        // A second later the user adds a prescription on another device.
        Thread.sleep(1000);
        ann.post("api/prescriptions", DiaryHost.dosePrescription("NAPROXEN 250mg Tablet", DateTime.now().withTime(9, 0, 0, 0)));
        // The feed entry for the user's own prescription is pushed too.
        push(ann.username, ann.lastActivity());
        AppHost.waitFor(() -> db.getPrescriptionDao().count() == 1 && db.getPlannedDoseDao().count() > 0);
        // The prescription and its doses arrive, but the notification count stays at the follower
        // one.
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushesForAnotherAccountOrAboutWhatIsSyncedAreIgnored() {
        OtherDevice ann = OtherDevice.register("Ann Holt", "ann.stale@example.com");
        OtherDevice eve = OtherDevice.register("Eve Rust", "eve.stale@example.com");
        AppHost.signIn("ann.stale@example.com", "secret123");
        DaoSession db = OAGreenDao.getDaoSession(mApp);
        eve.post("api/messages", "{\"to\":\"" + ann.username + "\",\"text\":\"Hello\"}");
        JsonObject message = ann.lastActivity();

        // The username names the other account, so the push is dropped and nothing is fetched.
        push(eve.username, message);
        AppHost.settle(1000);
        assertEquals(0, db.getMessageDao().count());

        // A sync brings the message in first, so the later push with the right username is about
        // data already stored and must not notify.
        HostServices.runNext(SynchronizationService.class);
        AppHost.waitFor(() -> db.getMessageDao().count() == 1);
        push(ann.username, message);
        // Absence is checked only after a pause, as there is nothing to wait for.
        AppHost.settle(1000);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aLogoutPushEndsTheSessionAndItsReminders() {
        OtherDevice ann = OtherDevice.register("Ann Voss", "ann.out@example.com");
        // Signed in through the login screen, then the user leaves the app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText("ann.out@example.com");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret123");
        login.findViewById(R.id.login_action).performClick();
        AppHost.waitFor(() -> OAGreenDao.getDaoSession(mApp).getAccountDao().count() == 1);
        // A client holding the app's own token, used later to check that the server has ended that
        // session.
        OtherDevice app = OtherDevice.withToken(ann.username, SignInPreferences.getAuthToken(mApp));
        // A prescription from the user's other device comes with the next sync.
        long naproxen = AlarmIntentServiceTest.prescribe("Naproxen sodium 220mg Tablet", (DateTime.now().getHourOfDay() + 1) % 24);
        HostServices.runToEnd(SynchronizationService.class, new Intent(mApp, SynchronizationService.class));
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 1 && PlanHost.db().getPlannedDoseDao().count() > 0);
        AppHost.settle(300);
        AlarmIntentServiceTest.deliver();
        Prescription prescription = AlarmIntentServiceTest.local(naproxen);
        ShadowAlarmManager.ScheduledAlarm reminder = AlarmIntentServiceTest.reminderAlarm(prescription);
        assertNotNull(reminder);

        JsonObject logout = new JsonObject();
        logout.addProperty("category", "Account");
        logout.addProperty("verb", "logout");
        logout.addProperty("actor", ann.username);
        push(ann.username, logout);

        AppHost.waitFor(() -> OAGreenDao.getDaoSession(mApp).getAccountDao().count() == 0);
        assertFalse(SignInPreferences.hasAuthToken(mApp));
        // The call is expected to fail with a 401. If it succeeds, the IllegalStateException is
        // not caught here, so the test fails.
        try {
            app.get("api/account");
            throw new IllegalStateException("The server still knows the session");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
        // The reminders go with the session.
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 0);
        AppHost.settle(300);
        AlarmIntentServiceTest.deliver();
        // Cancelled before the data went, not left to fire.
        assertNull(AlarmIntentServiceTest.reminderAlarm(prescription));
        // Runs the clock through the old reminder time, so an alarm left behind would fire and
        // show text or store a dose.
        AlarmIntentServiceTest.passTime(reminder.triggerAtTime);
        assertEquals(0, AlarmIntentServiceTest.shownTexts().size());
        assertEquals(0, PlanHost.db().getPendingPrescriptionDao().count());
    }

    @Test
    public void aRefreshedTokenIsRegisteredAndSentAsSourceToken() throws Exception {
        // Simulates the instance-id refresh action, after which a registration id must be stored.
        Robolectric.buildService(TokenIDListenerService.class, new Intent(InstanceIDListenerService.ACTION_INSTANCE_ID))
                .create().startCommand(0, 1).destroy();

        AppHost.waitFor(() -> !PushGcmSupport.registrationId(mApp).isEmpty());
        String token = PushGcmSupport.registrationId(mApp);
        OARetrofitSpiceService service = Robolectric.setupService(OARetrofitSpiceService.class);
        // The stored token goes out as the source-token header on POST; GET carries no such
        // header.
        HttpURLConnection connection = new SourceTokenProbe(service).open("POST");
        assertEquals(token, connection.getRequestProperty("X-SRC-TOKEN"));
        assertEquals(null, new SourceTokenProbe(service).open("GET").getRequestProperty("X-SRC-TOKEN"));
    }
}
