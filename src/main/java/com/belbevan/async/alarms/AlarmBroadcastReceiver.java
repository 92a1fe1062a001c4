/*
 * Broadcast receiver for the scheduler's alarm actions. The parent handles its own actions, and
 * this class adds a cancel-all action that is forwarded to the alarm service. After boot it
 * restarts the exercise service when a user is signed in. The overridden getters supply the action
 * strings and the service class the parent uses.
 */
package com.belbevan.async.alarms;

import android.content.Context;
import android.content.Intent;

import com.belbevan.async.sensors.ExerciseAssistantService;
import com.belbevan.async.signin.SignInPreferences;

import org.mivonex.scheduler.AbstractAlarmSchedulerBroadcastReceiver;

public class AlarmBroadcastReceiver extends AbstractAlarmSchedulerBroadcastReceiver {

    public static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intentIncoming) {
        super.onReceive(context, intentIncoming);
        String action = intentIncoming.getAction();
        // The cancel-all action is handled only when the parent did not claim the intent; it
        // reaches the service as a wakeful start carrying the action the service checks for.
        if (!isActionHandledByParent()) {
            if (action.equals("org.mivonex.ostheoarthritis.alarms.cancelAll")) {
                Intent intentForService = createIntentForService(context);
                intentForService.setAction("action_cancel_all_alarms");
                startWakefulService(context, intentForService);
            }
        }

        // Checked whatever the parent did with the intent, so every boot broadcast reaches this
        // check.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            startServices(context);
        }
    }

    private void startServices(Context context) {
        if (isLogged(context)) {
            ExerciseAssistantService.start(context);
        }
    }

    @Override
    protected String getLaterAction() {
        return "action_later_alarm";
    }

    @Override
    protected String getBroadcastAlarmTrigger() {
        return "org.mivonex.scheduler.triggerAlarm";
    }

    @Override
    public String getBroadcastAlarmsUpdated() {
        return "org.mivonex.scheduler.alarmsUpdated";
    }

    @Override
    protected String getBroadcastAlarmsLater() {
        return "org.mivonex.scheduler.alarmLater";
    }

    @Override
    protected String getBroadcastCancelNotification() {
        return "org.mivonex.scheduler.cancelNotification";
    }

    @Override
    protected Class<?> getAlarmSchedulerServiceClass() {
        return AlarmIntentService.class;
    }


    private boolean isLogged(Context context) {
        return SignInPreferences.hasAuthToken(context);
    }

}
