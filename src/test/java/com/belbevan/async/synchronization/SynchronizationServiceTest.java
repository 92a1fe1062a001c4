/*
 * Covers three sync paths under Robolectric. The first is the periodic alarm armed at sign-in
 * pulling in data others posted. The second is parsing several daily times in one prescription.
 * The third is a message sent offline that stays queued until a connectivity broadcast triggers a
 * new sync. Tests drive the service by hand through HostServices, firing broadcasts and running
 * the next queued start, then wait on the local greenDAO session or the server's lists. tearDown
 * restores the Joda system clock after each test.
 */
package com.belbevan.async.synchronization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.OtherDevice;
import com.belbevan.R;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.people.message.ConversationActivity;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SynchronizationServiceTest {

    private Application mApp;

    @Before
    public void setUp() {
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theThreeHourAlarmBringsInWhatOthersChangedAtTheServer() throws Exception {
        OtherDevice myTablet = OtherDevice.register("Sam Ray", "sam.sync@example.com");
        OtherDevice eve = OtherDevice.register("Eve Cole", "eve.sync@example.com");
        DaoSession db = OAGreenDao.getDaoSession(mApp);
        // The sync started at sign-in runs to its end.
        AppHost.signInAndSync("sam.sync@example.com", "secret123", () -> db.getTherapyDao().count() > 0);
        // Gives the sign-in sync a second to finish, so the posts below are picked up by the
        // alarm's sync.
        AppHost.settle(1000);

        // Posted from the user's other device and from a second user, so the next sync has to
        // fetch a log, a prescription and a message.
        myTablet.post("api/logs", "{\"type\":\"WeightLog\",\"amount\":\"71.5\",\"units\":\"kg\"}");
        myTablet.post("api/prescriptions", "{\"type\":\"DosePrescription\",\"medication\":\"IBUPROFEN 400mg Tablet\","
                + "\"amount\":\"1\",\"units\":\"pill\",\"ical\":\"DTSTART;TZID=UTC:20240101T080000\\nRRULE:FREQ=DAILY;BYHOUR=8;BYMINUTE=0\"}");
        eve.post("api/messages", "{\"to\":\"" + myTablet.username + "\",\"text\":\"Walk at six?\"}");

        // Three hours later the alarm armed at sign-in goes off.
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.HOURS.toMillis(3) + 60000);
        // Scans every scheduled alarm and keeps the last one whose saved intent has the
        // synchronize action; if none matches, alarm stays null and the interval check throws.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if ("com.belbevan.synchronize".equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        // The repeat interval must be exactly three hours, 10,800,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(3), alarm.interval);
        // Firing the alarm's intent must reach exactly one receiver, which queues the sync run on
        // the next line.
        assertEquals(1, HostServices.broadcast(alarm.operation));
        HostServices.runNext(SynchronizationService.class);

        // Waits until both messages and planned doses exist before reading any of the synced
        // tables.
        AppHost.waitFor(() -> db.getMessageDao().count() > 0 && db.getPlannedDoseDao().count() > 0);
        List<OALog> logs = db.getOALogDao().queryBuilder().where(OALogDao.Properties.Type.eq("WeightLog")).list();
        // Exactly one WeightLog, so the fetched log was stored once.
        assertEquals(1, logs.size());
        assertEquals("Walk at six?", db.getMessageDao().loadAll().get(0).getText());
        assertEquals("IBUPROFEN 400mg Tablet", db.getPrescriptionDao().loadAll().get(0).getMedication());
    }

    @Test
    public void timesListedOutOfOrderKeepTheirMinutes() {
        OtherDevice me = OtherDevice.register("Sam Ray", "sam.times@example.com");
        // Two RRULE lines with the evening one first: 20:30, then 08:15.
        me.post("api/prescriptions", "{\"type\":\"DosePrescription\",\"medication\":\"IBUPROFEN 400mg Tablet\",\"amount\":\"1\","
                + "\"units\":\"pill\",\"ical\":\"DTSTART;TZID=UTC:20240101T080000\\nRRULE:FREQ=DAILY;BYHOUR=20;BYMINUTE=30"
                + "\\nRRULE:FREQ=DAILY;BYHOUR=8;BYMINUTE=15\"}");
        DaoSession db = OAGreenDao.getDaoSession(mApp);
        AppHost.signInAndSync("sam.times@example.com", "secret123", () -> db.getPrescriptionDao().count() > 0);
        OAReminder reminder = db.getPrescriptionDao().loadAll().get(0).getReminder();
        // Hours come back sorted as 8 then 20, and each minute stays with its own hour, 15 and 30,
        // instead of keeping the listed order 30, 15.
        assertArrayEquals(new int[]{8, 20}, reminder.getWeekdaysHour());
        assertArrayEquals(new int[]{15, 30}, reminder.getWeekdaysMinute());
    }

    @Test
    public void aMessageSentOfflineIsUploadedWhenTheNetworkReturns() {
        OtherDevice eve = OtherDevice.register("Eve Lind", "eve.offline@example.com");
        AppHost.createAccount("Tom Hale", "tom.offline@example.com", "secret123");
        AppHost.signIn("tom.offline@example.com", "secret123");
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so the same info can be restored later.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // The network goes before the sync started at sign-in runs.
        HostServices.nextStart(SynchronizationService.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(mApp, ConversationActivity.class).putExtra("extra_interlocutor", eve.username)).setup().get();
        ((TextView) conversation.findViewById(R.id.conversation_text)).setText("Running late");
        // Sending while offline must enable NetworkChangeReceiver; the wait holds until the
        // package manager reports it enabled.
        conversation.findViewById(R.id.conversation_send).performClick();
        ComponentName receiver = new ComponentName(mApp, NetworkChangeReceiver.class);
        AppHost.waitFor(() -> mApp.getPackageManager().getComponentEnabledSetting(receiver)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // Nothing has reached the other user while offline.
        assertEquals(0, eve.get("api/messages").getAsJsonArray().size());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The connectivity broadcast must match exactly one receiver; the sync it queues is then
        // run.
        assertEquals(1, HostServices.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        HostServices.runNext(SynchronizationService.class);

        AppHost.waitFor(() -> eve.get("api/messages").getAsJsonArray().size() == 1);
        assertEquals("Running late", eve.get("api/messages").getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());
        // After the server has the message, the local row's upload status must reach 5, and the
        // receiver must be disabled again.
        AppHost.waitFor(() -> OAGreenDao.getDaoSession(mApp).getMessageDao().loadAll().get(0).getUploadStatus() == 5);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mApp.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
