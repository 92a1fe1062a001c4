/*
 * Drives SettingsActivity's preference list after a synced sign-in with one prescription, so a
 * real reminder exists to fire. It toggles preferences by tapping their rows, then checks their
 * effects: the long-tone summary and the defaults of the resulting notification, the disabled
 * summary and the analytics hit, and the intents started by Share and Rate. preference finds a row
 * by its key string, tap clicks that row and settles, and fire delivers the reminder's alarm and
 * runs the alarm service.
 */
package com.belbevan.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.belbevan.AppHost;
import com.belbevan.BaseOAApplication;
import com.belbevan.HostServices;
import com.belbevan.R;
import com.belbevan.async.alarms.AlarmBroadcastReceiver;
import com.belbevan.async.alarms.AlarmIntentService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.calendar.ServerDevice;
import com.belbevan.ui.drawer.DrawerHost;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Robolectric's application, used for the DAO session, system services and the analytics
     * tracker.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        // The device's tones, which the settings screen previews.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void remindersAndLongToneAreStoredTheToneHonouredShareAndRateOpenTheirApps() {
        // The synced prescription is the one reminder fire() needs; loadAll().get(0) relies on it
        // being the only row.
        new ServerDevice("Sam Settings", "sam.settings@example.com")
                .prescribe(ServerDevice.today().minusDays(1), 9);
        DiaryActivity diary = AppHost.signInAndSync("sam.settings@example.com", "secret123", () -> true);
        long reminderId = OAGreenDao.getDaoSession(mApp).getPrescriptionDao().loadAll().get(0).getId();
        // Opens the settings section from the diary's drawer and returns the activity it started.
        SettingsActivity settings = DrawerHost.pick(diary, R.id.section_settings);
        // The preference screen's list uses the framework id android.R.id.list.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the long-tone row switches it on, which its summary text confirms.
        tap(list, R.string.pref_notifications_long_key);
        assertEquals(settings.getString(R.string.pref_notifications_long_summary),
                preference(list, R.string.pref_notifications_long_key).getSummary().toString());
        // Fired after the toggle so the alarm service sees the long-tone setting.
        fire(reminderId);
        // Exactly one notification is posted for the one reminder.
        assertEquals(1, shadowOf(notifications).size());
        // The long tone plays from the dose screen, so the notification drops its own sound and vibration.
        assertEquals(0, shadowOf(notifications).getAllNotifications().get(0).defaults
                & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

        // That reminders turned off show nothing is AlarmIntentServiceTest's to check.
        tap(list, R.string.pref_notifications_enabled_key);
        // The second toggle turns reminders off, and the summary switches to the disabled text.
        assertEquals(settings.getString(R.string.pref_notifications_disabled),
                preference(list, R.string.pref_notifications_enabled_key).getSummary().toString());
        // The tracker keeps sent hits as maps of Analytics parameters, where "&ea" is the event
        // action; the last hit must be the one this toggle sent.
        List<Map<String, String>> hits = ((BaseOAApplication) mApp).getDefaultTracker().getSentHits();
        assertEquals("Notifications disabled", hits.get(hits.size() - 1).get("&ea"));

        // Share opens a chooser around ACTION_SEND whose text is share_text_body with the download
        // link filled in.
        tap(list, R.string.pref_general_share_key);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(settings.getString(R.string.share_text_body, "https://app.example/me/welcome#download"),
                send.getStringExtra(Intent.EXTRA_TEXT));
        tap(list, R.string.pref_general_rate_key);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // No store app here: the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=" + mApp.getPackageName(), rate.getDataString());
    }

    /**
     * Resolves the key from its string resource and scans the adapter. The instanceof check skips
     * items that are not Preferences, and an AssertionError naming the key fails the test when no
     * row matches.
     */
    private static Preference preference(ListView list, int keyRes) {
        String key = list.getContext().getString(keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("No preference " + key);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(ListView list, int keyRes) {
        // Rows are matched by identity with the found Preference, not by key, and every matching
        // position is clicked.
        Preference preference = preference(list, keyRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // getChildAt(i) is the row view only while the list's first visible position is 0;
                // the listener still receives position i and its item id.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        // Lets the preference change and any work it posted finish before the caller asserts.
        AppHost.settle(100);
    }

    /** The reminder's alarm goes off: the system hands it to the receiver, which starts the alarm service. */
    private void fire(long reminderId) {
        // The receiver is called directly with the action and the reminder id extra it reads.
        // HostServices.runAll then runs the AlarmIntentService it started, so notifications exist
        // by the time fire() returns.
        new AlarmBroadcastReceiver().onReceive(mApp, new Intent(mApp, AlarmBroadcastReceiver.class)
                .setAction("org.mivonex.scheduler.triggerAlarm").putExtra("extra_health_reminder_id", reminderId));
        HostServices.runAll(AlarmIntentService.class);
    }
}
