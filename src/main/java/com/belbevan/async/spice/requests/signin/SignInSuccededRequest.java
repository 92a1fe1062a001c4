/*
 * Setup run after sign-in, packaged as a request. It injects its own fields through the
 * application and reschedules a repeating sync alarm. Online and signed in, it starts the
 * synchronization service; offline, it enables network-change listening instead. It makes no
 * server call itself and returns null.
 */
package com.belbevan.async.spice.requests.signin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.belbevan.async.sensors.ExerciseAssistantService;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.async.synchronization.SynchronizationBroadcastReceiveir;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.utils.Connectivity;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.mivonex.scheduler.model.Injectator;

public class SignInSuccededRequest extends BaseRetrofitRequest {
    private static final String TAG = SignInSuccededRequest.class.getSimpleName();
    @Inject
    AlarmManager mAlarmManager;
    @Inject
    Connectivity mConnectivity;

    public SignInSuccededRequest() {
        super(Object.class);
    }

    /**
     * Injection has to come first because createPeriodicSyncAlarm and networkEnabled use the
     * injected fields; the application must implement Injectator or the cast throws
     * ClassCastException.
     */
    @Override
    public Object loadDataFromNetwork() throws Exception {
        ((Injectator)getApplication()).inject(this);
        createPeriodicSyncAlarm();
        // The signed-in check guards only the online branch; offline, listening is enabled whether
        // or not an auth token is stored.
        if(networkEnabled()) {
            if (isLogged())
                getApplication().startService(new Intent(getApplication(), SynchronizationService.class));
        } else {
            subscribeForNetworkActive();
        }
        // Checked apart from the network branch, so the exercise assistant starts even when
        // offline.
        if(isLogged()) {
            ExerciseAssistantService.start(getApplication());
        }

        return null;
    }

    /**
     * start alarm to synch messages every SynchronizationService.hoursThresholdSync() hours
     */
    protected void createPeriodicSyncAlarm() {
        Intent i =new Intent(getApplication(), SynchronizationBroadcastReceiveir.class);
        i.setAction("com.belbevan.synchronize");
        // The same request code, action and target each time make the PendingIntents match, so
        // cancel removes the alarm from an earlier call instead of stacking a second one.
        PendingIntent pi = PendingIntent.getBroadcast(getApplication(), 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pi);
        // With N from hoursThresholdSync, the alarm first fires N hours from now and then every N
        // hours; with N = 6, a call at 10:00 first fires near 16:00. RTC_WAKEUP wakes the device,
        // and inexact timing lets the system batch it.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, DateTime.now().plusHours(SynchronizationService.hoursThresholdSync()).getMillis(),
                TimeUnit.HOURS.toMillis(SynchronizationService.hoursThresholdSync()), pi);
    }

    private boolean networkEnabled() {
        return mConnectivity.isNetworkAvailable(getApplication());
    }

    private boolean isLogged(){
        return SignInPreferences.hasAuthToken(getApplication());
    }

    private void subscribeForNetworkActive() {
        NetworkChangeReceiver.enableListening(getApplication(), true);
    }
}
