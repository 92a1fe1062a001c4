package com.belbevan.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.belbevan.AppHost;
import com.belbevan.BaseOAApplication;
import com.belbevan.R;
import com.belbevan.async.alarms.ReminderNotificationDisplayer;
import com.belbevan.model.greendao.Prescription;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.settle(50);
    }

    /**
     * Taps the preference's row in the settings list.
     */
    private static void tap(SettingsActivity settings, int keyResId) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_fragment_holder);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        String key = settings.getString(keyResId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.settle(50);
                return;
            }
        }
        throw new AssertionError("No preference " + key);
    }

    /**
     * What the reminder code shows for a dose reminder that fires now.
     */
    private static Notification doseReminder() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Prescription dose = new Prescription();
        dose.setId(1L);
        dose.setType(Prescription.PRESCRIPTION_TYPE.DOSE.toString());
        new ReminderNotificationDisplayer().displayHealthReminderNotification(app, dose, false);
        return shadowOf(manager).size() == 0 ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void remindersAndLongToneAreStoredAndHonoured() {
        AppHost.createAccount("Sam Settings", "sam.settings@example.com", "secret123");
        Activity diary = AppHost.signIn("sam.settings@example.com", "secret123");
        diary.findViewById(R.id.section_settings).performClick();
        SettingsActivity settings = AppHost.next(diary);
        // The device can play the bundled tone (Robolectric only plays what it is told of).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings,
                ReminderNotificationDisplayer.getCustomToneUri(settings)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertTrue((doseReminder().defaults & Notification.DEFAULT_SOUND) != 0);

        tap(settings, R.string.pref_notifications_long_key);
        assertTrue(SettingsActivity.areLongTonesEnabled(settings));
        // The long tone plays instead of the default sound.
        assertEquals(0, doseReminder().defaults & Notification.DEFAULT_SOUND);

        tap(settings, R.string.pref_notifications_enabled_key);
        assertFalse(SettingsActivity.areRemindersActive(settings));
        assertEquals(null, doseReminder());
        List<Map<String, String>> hits = ((BaseOAApplication) settings.getApplication()).getDefaultTracker().getSentHits();
        assertEquals("Notifications disabled", hits.get(hits.size() - 1).get("&ea"));
    }

    @Test
    public void shareAndRateOpenTheirIntents() {
        AppHost.createAccount("Rae Rate", "rae.settings@example.com", "secret123");
        Activity diary = AppHost.signIn("rae.settings@example.com", "secret123");
        diary.findViewById(R.id.section_settings).performClick();
        SettingsActivity settings = AppHost.next(diary);

        tap(settings, R.string.pref_general_share_key);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://app.example/me/welcome#download"));

        tap(settings, R.string.pref_general_rate_key);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=" + settings.getPackageName()));
    }
}
