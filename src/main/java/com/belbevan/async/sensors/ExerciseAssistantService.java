/*
 * Runs as a sticky background service that watches activity recognition results and turns time
 * spent on foot or on a bicycle into a daily exercise log. onStartCommand starts an
 * ActivityDetection client once. That client asks for updates every minute, delivered back to this
 * same service as start intents. Every intent is queued to a private HandlerThread and handled one
 * at a time in onHandleIntent. Progress for the current day lives in shared preferences under
 * activity_start_at, activity_elapsed and activity_updated_at, which computeActivity,
 * touchActivity and createExerciseAndResetIfNeeded all read and write. Reports go out through the
 * injected SpiceManager, which is started on demand and asked to stop after each handled message.
 */
package com.belbevan.async.sensors;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.belbevan.async.alarms.ReminderNotificationDisplayer;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.octo.android.robospice.SpiceManager;

import dagger.Lazy;

import java.util.Calendar;
import java.util.TimeZone;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer;
import org.mivonex.scheduler.model.Injectator;

public class ExerciseAssistantService extends Service {
  private static final String TAG = ExerciseAssistantService.class
      .getSimpleName();

  /**
   * Handles each queued start intent on the worker looper. Exceptions are caught and logged so
   * that one failing intent does not end the worker thread.
   */
  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      synchronized (this) {
        try {
          onHandleIntent((Intent) msg.obj);
        } catch (Exception e) {
          // errors are logged; the spice manager is stopped below
          Log.e(TAG, "Failed to handle intent", e);
        } finally {
          // Runs after every message, including failed ones, so the spice manager is asked to stop
          // after each intent; later work starts it again through getSpiceManager.
          stopSpiceManager();
        }
      }
    }
  }

  /**
   * Owns the Play services client and the PendingIntent that delivers recognition results to the
   * service. register connects, onConnected subscribes once the connection is up, and stop
   * unsubscribes and drops both objects, so tracking again needs a new instance.
   */
  private final class ActivityDetection implements
      GoogleApiClient.ConnectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient = null;
    private PendingIntent mRecognitionIntent = null;

    public void register(Context host, Class<?> klass) {
      if (mGoogleApiClient == null) {
        mGoogleApiClient = new GoogleApiClient.Builder(
            host.getApplicationContext()).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(ActivityRecognition.API).build();
      }

      if (mGoogleApiClient.isConnected()
          || mGoogleApiClient.isConnecting()) {
        // already in process of connecting -- ignore
      } else {
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with this request code and
        // component instead of creating a second one, so repeated registration keeps a single
        // delivery target.
        mRecognitionIntent = PendingIntent.getService(
            host.getApplicationContext(), 0x5c, new Intent(
                host.getApplicationContext(), klass),
            PendingIntent.FLAG_UPDATE_CURRENT);
        mGoogleApiClient.connect();
      }
    }

    public void stop() {
      disconnect();
      mRecognitionIntent = null;
      mGoogleApiClient = null;
    }

    @Override
    public void onConnected(Bundle data) {
      // Subscribes only while the client is connected and the intent still exists. A callback that
      // arrives after stop, when both fields are null, does nothing.
      if (!(mGoogleApiClient == null || mRecognitionIntent == null || !mGoogleApiClient
          .isConnected())) {
        // One minute between updates, in milliseconds: 1000 * 60 = 60000.
        final long rate = 1000 * 60;
        ActivityRecognition.ActivityRecognitionApi
            .requestActivityUpdates(mGoogleApiClient, rate,
                mRecognitionIntent);
      }
    }

    @Override
    public void onConnectionSuspended(int code) {
      // Tears down the whole service state, not just this client. Tracking stops, the worker
      // looper quits and the handler is dropped until the next start command rebuilds them.
      cleanup();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
      // Clears mActivityDetection, so the next onStartCommand sees isTracking as false and tries a
      // fresh connection.
      stopTracking();
    }

    private void disconnect() {
      // Updates are removed before disconnecting because the removal call needs a connected
      // client.
      if (mRecognitionIntent != null && mGoogleApiClient.isConnected()) {
        ActivityRecognition.ActivityRecognitionApi
            .removeActivityUpdates(mGoogleApiClient,
                mRecognitionIntent);
      }
      if (mGoogleApiClient != null
          && (mGoogleApiClient.isConnected() || mGoogleApiClient
              .isConnecting())) {
        mGoogleApiClient.disconnect();
      }
    }
  }

  /**
   * Injects the whole service again on each call before reading the lazy displayer. The cast
   * requires the bound displayer to be a ReminderNotificationDisplayer.
   */
  protected ReminderNotificationDisplayer getNotificationDisplayer() {
    ((Injectator) getApplication()).inject(this);
    return (ReminderNotificationDisplayer) mNotificationDisplayer.get();
  }

  public static boolean isSupported(Context c) {
    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(c) == ConnectionResult.SUCCESS;
  }

  /**
   * Returns false without starting anything when Play services is unavailable. startService
   * returns null when the service cannot be found.
   */
  public static boolean start(Context c) {
    Context app = c.getApplicationContext();
    return isSupported(app)
        && app.startService(new Intent(app, ExerciseAssistantService.class)) != null;
  }

  public static boolean stop(Context c) {
    Context app = c.getApplicationContext();
    return app.stopService(new Intent(app, ExerciseAssistantService.class));
  }

  public static void sendSynchronizationCommand(Context c) {
    Intent i = new Intent(c, ExerciseAssistantService.class);
    i.setAction(Intent.ACTION_SYNC);

    // only one is pending at a time
    try {
      // Uses a different request code and an action, so this sync PendingIntent never replaces the
      // recognition one. send delivers it right away as a start command to this service.
      PendingIntent p = PendingIntent.getService(c, 0x5d, i,
          PendingIntent.FLAG_UPDATE_CURRENT);
      p.send();
    } catch (PendingIntent.CanceledException e) {
    }
  }

  /**
   * Set from startTracking until stopTracking; isTracking reads only this field.
   */
  private ActivityDetection mActivityDetection;
  /**
   * cleanup nulls the worker looper and its handler, and getServiceHandler recreates them on the
   * next message.
   */
  private volatile Looper mServiceLooper;
  private volatile ServiceHandler mServiceHandler;

  @Inject
  Lazy<AbstractAlarmSchedulerNotificationDisplayer> mNotificationDisplayer;

  @Inject
  SpiceManager mSpiceManager;

  /**
   * Every path except the unsupported one queues the intent. START_STICKY asks the system to
   * restart the service after it is killed.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (isTracking()) {
      serveMessage(intent, startId);
      return Service.START_STICKY;
    } else if (isSupported(this)) {
      startTracking();
      serveMessage(intent, startId);
      return Service.START_STICKY;
    } else {
      // Without Play services there is nothing to track, so the service stops itself and asks not
      // to be restarted.
      stopSelf();
      return Service.START_NOT_STICKY;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    initServiceHandler();
  }

  @Override
  public void onDestroy() {
    // Releases the recognition client, the worker thread and the spice manager before the platform
    // finishes destruction.
    cleanup();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not allowed");
  }

  private void onHandleIntent(Intent i) {
    // Recognition results and sync commands share this entry point; any other intent is ignored.
    if (ActivityRecognitionResult.hasResult(i)) {
      ActivityRecognitionResult r = ActivityRecognitionResult
          .extractResult(i);
      DetectedActivity a = r.getMostProbableActivity();
      onDetectedActivity(a);
    } else if (i.getAction() != null
        && i.getAction().equals(Intent.ACTION_SYNC)) {
      createExerciseAndResetIfNeeded();
    }
  }

  private void initServiceHandler() {
    HandlerThread thread = new HandlerThread(
        "IntentService[ActivityTrackerService]");
    thread.start();
    mServiceLooper = thread.getLooper();
    mServiceHandler = new ServiceHandler(mServiceLooper);
  }

  /**
   * Rebuilds the worker after cleanup. If only the handler is missing, the old looper is quit
   * first so its thread can end before a new one starts.
   */
  private ServiceHandler getServiceHandler() {
    if (mServiceHandler == null) {
      if (mServiceLooper != null) {
        cleanServiceLooper();
      }

      initServiceHandler();
    }

    return mServiceHandler;
  }

  private void cleanup() {
    stopTracking();

    if (mServiceLooper != null) {
      cleanServiceLooper();
    }

    mServiceHandler = null;

    stopSpiceManager();
  }

  private void cleanServiceLooper() {
    mServiceLooper.quit();
    mServiceLooper = null;
  }

  private void startTracking() {
    if (mActivityDetection == null) {
      mActivityDetection = new ActivityDetection();
      mActivityDetection.register(this, ExerciseAssistantService.class);
    }
  }

  private void stopTracking() {
    if (mActivityDetection != null) {
      mActivityDetection.stop();
      mActivityDetection = null;
    }
  }

  private boolean isTracking() {
    return mActivityDetection != null;
  }

  private void serveMessage(Intent intent, int startId) {
    Message msg = getServiceHandler().obtainMessage();
    msg.arg1 = startId;
    msg.obj = intent;
    mServiceHandler.sendMessage(msg);
  }

  private void onDetectedActivity(DetectedActivity a) {
    // Only samples with confidence above 50 count. A sample at exactly 50 is ignored and does not
    // even update activity_updated_at.
    if (a.getConfidence() > 50) {
      long now = System.currentTimeMillis();
      switch (a.getType()) {
      // Walking or cycling adds time. Every other confident type only moves the last-update time,
      // so the next gap is measured from that sample.
      case DetectedActivity.ON_BICYCLE:
      case DetectedActivity.ON_FOOT:
        computeActivity(now, getApplicationContext());
        break;
      default:
        touchActivity(now, getApplicationContext());
        break;
      }
    }
  }

  /**
   * Adds the gap since the previous confident sample to today's total when that gap is under ten
   * minutes. Example: with 28 minutes stored and a previous sample 3 minutes ago, 3 minutes are
   * added and the total reaches 31, crossing the 30-minute mark, so a log is sent and the goal
   * notification is shown. A 12-minute gap adds nothing; only the timestamp moves.
   */
  private void computeActivity(long stampMillis, Context c) {
    long lastActivityMillis = 0;
    SharedPreferences pref = OAPreferences.getPrefs(c);
    Editor edit = pref.edit();
    long startedAt = pref.getLong("activity_start_at", 0);
    // This is the first sample, or the start was cleared: the day starts now with nothing
    // accumulated.
    if (startedAt == 0) {
      edit.putLong("activity_start_at", stampMillis);
      lastActivityMillis = 0;
    } else if (differentDay(stampMillis, startedAt)) {
      createExerciseIfNeeded(startedAt,
          pref.getLong("activity_elapsed", 0));

      lastActivityMillis = 0;
      edit.putLong("activity_start_at", stampMillis);
      edit.putLong("activity_elapsed", 0);
      edit.apply();
    } else {
      lastActivityMillis = pref.getLong("activity_elapsed", 0);
    }

    long lastCheckMillis = pref
        .getLong("activity_updated_at", 0);
    // With no previous sample there is no gap to credit.
    long elapsedMillis = (lastCheckMillis) > 0 ? (stampMillis - lastCheckMillis)
        : 0;
    if (elapsedMillis < (60 * 10 * 1000)) {
      // less than ten minutes between two consecutive changes -- potential
      // for false positive -- log
      edit.putLong("activity_elapsed", lastActivityMillis
          + elapsedMillis);
      // Fires only on the sample that crosses 1800000 ms (thirty minutes). Later samples already
      // start at or above the mark, so they do not report or notify again.
      if (lastActivityMillis < (60 * 30 * 1000)
          && (lastActivityMillis + elapsedMillis) >= (60 * 30 * 1000)) {
        reportExerciseLog(getSpiceManager(), ExerciseAssistantService.this,
            startedAt, lastActivityMillis + elapsedMillis);
        notifyGoalCompleted();
      }
    }
    // Written for every exercise sample, counted or not, so the next gap starts here.
    edit.putLong("activity_updated_at", stampMillis);
    edit.apply();
  }

  @SuppressLint("CommitPrefEdits")
  private void createExerciseAndResetIfNeeded() {
    long startedAt;
    long lastActivityMillis;
    SharedPreferences pref = OAPreferences
        .getPrefs(getApplicationContext());
    lastActivityMillis = pref.getLong("activity_elapsed", 0);
    startedAt = pref.getLong("activity_start_at", 0);
    createExerciseIfNeeded(startedAt, lastActivityMillis);
    long now = System.currentTimeMillis();
    if (differentDay(now, startedAt)) {
      Editor edit = pref.edit();
      edit.putLong("activity_start_at", now).putLong(
          "activity_elapsed", 0);
      edit.commit();
    }
  }

  /**
   * Sends only totals of at least 1800000 ms (30 minutes), then asks the spice manager to stop.
   */
  private void createExerciseIfNeeded(long startedAt, long lastActivityMillis) {
    if (lastActivityMillis >= (60 * 30 * 1000)) {
      reportExerciseLog(getSpiceManager(), ExerciseAssistantService.this,
          startedAt, lastActivityMillis);
      stopSpiceManager();
    }
  }

  /**
   * Creates or updates the exercise log for the local day containing startedAt. The newest log of
   * that day not deleted locally is picked by highest id. A request is sent only when the minute
   * amount or the units differ from what is stored.
   */
  private void reportExerciseLog(SpiceManager spice, Context c,
      long startedAt, long lastActivityMillis) {
    DateTime timeStart = new DateTime(startedAt).withTimeAtStartOfDay();
    DateTime timeEnd = timeStart.plusDays(1);
    OALogDao logDao = OAGreenDao.getDaoSession(c).getOALogDao();
    // Whole minutes, rounded down: 1859999 ms gives 30.
    final long amount = lastActivityMillis / (60 * 1000);

    OALog log = logDao
        .queryBuilder()
        .where(OALogDao.Properties.Type
            .eq(ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG),
            OALogDao.Properties.IsDeletedLocally.eq(false),
            OALogDao.Properties.HappenedAt.between(
                timeStart.getMillis(), timeEnd.getMillis()))
        .orderDesc(OALogDao.Properties.Id).limit(1).build()
        .forCurrentThread().unique();

    if (log == null) {
      // create a log
      log = new OALog();
      log.setType(ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG);
      log.touchTimestamps();
    }

    // Only a persisted log with the same minutes and units is left alone; anything else is
    // rewritten and sent.
    boolean isSameLog = log.isPersisted()
        && log.getAmountAsLong() == amount
        && log.getUnits().equals("minutes");

    if (!isSameLog) {
      log.setAmount(amount);
      log.setUnits("minutes");
      log.setTag("moderate activity");
      log.touchTimestamps();

      // The request is sent with no listener, so its outcome is not observed here.
      spice.execute(LogRequestFactory.addEditRequestForLog(log), null);
    }
  }

  private void notifyGoalCompleted() {
    ReminderNotificationDisplayer nd = getNotificationDisplayer();
    nd.showExerciseGoalCompletedNotification(this);
  }

  /**
   * Records a confident non-exercise sample without adding any time.
   */
  private void touchActivity(long stampMillis, Context c) {
    SharedPreferences pref = OAPreferences.getPrefs(c);
    Editor edit = pref.edit();
    edit.putLong("activity_updated_at", stampMillis);
    edit.apply();
  }

  /**
   * Compares the local calendar day in the default time zone. Times in the same local hour skip
   * the Calendar lookup and count as the same day.
   */
  private boolean differentDay(long test, long reference) {
    boolean differentDay = false;
    // Example: 23:30 and 00:10 local time fall into different hour counts, so the Calendar fields
    // decide, and the day of year differs.
    long elapsedHours = (test + TimeZone.getDefault().getOffset(test)) / (60 * 60 * 1000);
    long referenceHours = (reference + TimeZone.getDefault().getOffset(reference))
        / (60 * 60 * 1000);
    if (elapsedHours != referenceHours) {
      Calendar cTest = Calendar.getInstance();
      Calendar cRef = Calendar.getInstance();
      cTest.setTimeInMillis(test);
      cRef.setTimeInMillis(reference);
      if (cTest.get(Calendar.DAY_OF_YEAR) != cRef
          .get(Calendar.DAY_OF_YEAR)
          || cTest.get(Calendar.YEAR) != cRef.get(Calendar.YEAR)
          || cTest.get(Calendar.ERA) != cRef.get(Calendar.ERA)) {
        differentDay = true;
      }
    }
    return differentDay;
  }

  /**
   * Injects when the field is still null, then starts the manager bound to this service if needed,
   * so callers always get a started manager.
   */
  protected SpiceManager getSpiceManager() {
    if (mSpiceManager == null) {
      ((Injectator) getApplication()).inject(this);
    }

    if (!mSpiceManager.isStarted()) {
      mSpiceManager.start(this);
    }

    return mSpiceManager;
  }

  /**
   * Does nothing when the manager was never injected or is not started.
   */
  protected void stopSpiceManager() {
    if (mSpiceManager != null && mSpiceManager.isStarted()) {
      mSpiceManager.shouldStop();
    }
  }
}
