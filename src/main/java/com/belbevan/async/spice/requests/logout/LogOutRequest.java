package com.belbevan.async.spice.requests.logout;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.belbevan.async.alarms.BaseAlarmIntentService;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.sensors.ExerciseAssistantService;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.async.synchronization.SynchronizationBroadcastReceiveir;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.utils.PushGcmSupport;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

import retrofit.RetrofitError;

/**
 * Closes the session: tells the server when it can, then removes everything the sign-in left on
 * the device and sends the screens back to the start.
 * <p/>
 * It extends BaseRetrofitRequest and not the logged-in base on purpose: that base runs this request
 * when the token is missing, so it must work offline and without a token.
 */
public class LogOutRequest extends BaseRetrofitRequest<LogOutResult> {
    private static final String TAG = LogOutRequest.class.getSimpleName();

    /**
     * Posted once the local data is gone. Logged-in screens go back to InitialActivity on it.
     */
    public static class LogOutOrder {
    }

    @Inject
    AlarmManager mAlarmManager;
    @Inject
    NotificationManager mNotificationManager;

    public LogOutRequest() {
        super(LogOutResult.class);
    }

    /**
     * Public because BaseLoggedInRetrofitRequest runs it inline. A server error is only printed:
     * the local logout goes ahead regardless.
     */
    @Override
    public LogOutResult loadDataFromNetwork() throws Exception {
        ((Injectator) getApplication()).inject(this);
        final LogOutResult result = logOutAtServer();
        clearLocalSession();
        EventBus.getDefault().post(new LogOutOrder());
        return result;
    }

    /**
     * Also unsubscribes this device from push when it has a registration id.
     */
    private LogOutResult logOutAtServer() {
        LogOutResult result = null;
        final String authToken = SignInPreferences.getAuthToken(getApplication());
        if (!TextUtils.isEmpty(authToken) && isNetworkAvailable()) {
            final String registrationId = PushGcmSupport.registrationId(getApplication());
            try {
                result = TextUtils.isEmpty(registrationId)
                        ? getService().logout(authToken)
                        : getService().logout(authToken, registrationId);
            } catch (RetrofitError e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The reminder alarms go first, each cancelled here while its prescription is still stored.
     */
    private void clearLocalSession() {
        for (Prescription prescription : OAGreenDao.getDaoSession(getApplication()).getPrescriptionDao().loadAll()) {
            BaseAlarmIntentService.cancelAlarm(getApplication(), prescription);
        }
        cancelPeriodicSyncAlarm();
        ExerciseAssistantService.stop(getApplication());
        NetworkChangeReceiver.enableListening(getApplication(), false);
        mNotificationManager.cancelAll();

        // The login (e-mail) stays, to be offered at the next sign-in.
        SignInPreferences.clearLeavingEmail(getApplication());
        OAPreferences.clear(getApplication());
        PushGcmSupport.clearRegistrationId(getApplication());

        deleteUserData();
    }

    /**
     * Same PendingIntent as the one SignInSuccededRequest sets the alarm with.
     */
    private void cancelPeriodicSyncAlarm() {
        Intent i = new Intent(getApplication(), SynchronizationBroadcastReceiveir.class);
        i.setAction("com.belbevan.synchronize");
        PendingIntent pi = PendingIntent.getBroadcast(getApplication(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pi);
        pi.cancel();
    }

    /**
     * The user's own rows. The catalogs (medications, therapies, body parts, medication forms,
     * greetings) are shared by every user and stay.
     */
    private void deleteUserData() {
        final DaoSession daoSession = OAGreenDao.getDaoSession(getApplication());
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                daoSession.getPendingPrescriptionDao().deleteAll();
                daoSession.getPlannedDoseDao().deleteAll();
                daoSession.getTherapyItemDao().deleteAll();
                daoSession.getOALogDao().deleteAll();
                daoSession.getPrescriptionDao().deleteAll();
                daoSession.getMessageDao().deleteAll();
                daoSession.getActivityDao().deleteAll();
                daoSession.getContactDao().deleteAll();
                daoSession.getUserDao().deleteAll();
                daoSession.getAccountDao().deleteAll();
            }
        });
    }
}
