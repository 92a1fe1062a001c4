package com.belbevan.async.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.HostServices;
import com.belbevan.async.OtherDevice;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonArray;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExerciseAssistantServiceTest {

    private Application mApp;
    private ExerciseAssistantService mService;
    private PendingIntent mUpdates;

    @Before
    public void setUp() {
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }


    /**
     * Signs in, runs the assistant the sign-in starts and waits until it asks for recognition
     * results. The day so far: 29 minutes of walking, the last sample a minute ago.
     */
    private OtherDevice signInAfter29MinutesOfWalking(String email) {
        OtherDevice me = OtherDevice.register("Kim Low", email);
        AppHost.signIn(email, "secret123");
        mService = HostServices.runNext(ExerciseAssistantService.class);
        AppHost.waitFor(() -> {
            for (PendingIntent intent : ActivityRecognition.ActivityRecognitionApi.getRequestedUpdates().keySet()) {
                if (shadowOf(intent).getSavedContext() == mApp) {
                    mUpdates = intent;
                    return true;
                }
            }
            return false;
        });
        long now = System.currentTimeMillis();
        OAPreferences.getPrefsEditor(mApp)
                .putLong("activity_start_at", Math.max(new DateTime(now).withTimeAtStartOfDay().getMillis(), now - TimeUnit.MINUTES.toMillis(40)))
                .putLong("activity_elapsed", TimeUnit.MINUTES.toMillis(29))
                .putLong("activity_updated_at", now - TimeUnit.MINUTES.toMillis(1))
                .commit();
        return me;
    }

    /**
     * A recognition result delivered to the PendingIntent the assistant registered, as Play services do.
     */
    private void recognize(int type, int confidence) throws Exception {
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        mUpdates.send(mApp, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result));
        mService.onStartCommand(HostServices.nextStart(ExerciseAssistantService.class), 0, 2);
    }

    private List<OALog> exerciseLogs() {
        return OAGreenDao.getDaoSession(mApp).getOALogDao().queryBuilder()
                .where(OALogDao.Properties.Type.eq("ExerciseLog")).list();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void thirtyMinutesOnFootStoreAnExerciseLogAndNotifyTheGoal() throws Exception {
        OtherDevice me = signInAfter29MinutesOfWalking("kim.walk@example.com");

        recognize(DetectedActivity.ON_FOOT, 80);

        AppHost.waitFor(() -> {
            List<OALog> logs = exerciseLogs();
            return logs.size() == 1 && logs.get(0).getPlatformId() != null && !notifications().isEmpty();
        });
        OALog log = exerciseLogs().get(0);
        assertEquals("minutes", log.getUnits());
        assertTrue("logged " + log.getAmount(), log.getAmountAsLong() >= 30);
        JsonArray atServer = me.get("api/logs").getAsJsonArray();
        assertEquals(log.getAmount(), atServer.get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals(mApp.getString(R.string.exercise_goal_completed_title),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void timeSpentStillOrUnsureDoesNotCount() throws Exception {
        signInAfter29MinutesOfWalking("kim.still@example.com");

        recognize(DetectedActivity.ON_FOOT, 50);
        recognize(DetectedActivity.STILL, 90);
        recognize(DetectedActivity.ON_BICYCLE, 90);

        AppHost.settle(1500);
        assertTrue(exerciseLogs().isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
