/*
 * Receiver that maps incoming alarm broadcasts to work done by a subclass-chosen service.
 * onReceive compares the action with the strings supplied by the subclass and by boot completion,
 * then either cancels a notification directly or builds an explicit service intent and starts it
 * as a wakeful service. mActionHandledByParent records whether any known action matched, so
 * subclasses can handle the rest. The notification displayer is injected on demand through the
 * application context.
 */
package org.mivonex.scheduler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import dagger.Lazy;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

/**
 * A {@link android.content.BroadcastReceiver} subclass which listens to all triggered alarms.
 */
public abstract class AbstractAlarmSchedulerBroadcastReceiver extends WakefulBroadcastReceiver {

    public final static String TAG = AbstractAlarmSchedulerBroadcastReceiver.class.getSimpleName();

    /**
     * Stays null until getNotificationDisplayer injects this receiver.
     */
    @Inject
    Lazy<AbstractAlarmSchedulerNotificationDisplayer> mNotificationDisplayer;

    /**
     * Action set on the service intent when an alarm is postponed.
     */
    protected abstract String getLaterAction();

    protected abstract Class<?> getAlarmSchedulerServiceClass();

    /**
     * These getters return the broadcast action strings that onReceive compares against.
     */
    protected abstract String getBroadcastAlarmTrigger();

    protected abstract String getBroadcastAlarmsLater();

    protected abstract String getBroadcastAlarmsUpdated();

    protected abstract String getBroadcastCancelNotification();

    /**
     * Set during onReceive: true when a known action matched, false for an unknown one.
     */
    private boolean mActionHandledByParent = false;

    protected boolean isActionHandledByParent() {
        return mActionHandledByParent;
    }

    public AbstractAlarmSchedulerBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intentIncoming) {

        final String action = intentIncoming.getAction();

        // A null or empty action dispatches nothing and leaves the flag at its previous value.
        if (!TextUtils.isEmpty(action)) {
            mActionHandledByParent = true;
            // Checked in order, so if two getters return the same string the earlier branch wins.
            if (action.equals(getBroadcastAlarmTrigger())) {
                onAlarmTriggered(context, intentIncoming);
            } else if (action.equals(getBroadcastAlarmsUpdated())
                    || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Boot completion also reprograms the alarms.
                onProgramAlarms(context, intentIncoming);
            } else if (action.equals(getBroadcastAlarmsLater())) {
                onAlarmLater(context, intentIncoming);
            } else if (action.equals(getBroadcastCancelNotification())) {
                onCancelNotification(context, intentIncoming);
            } else {
                mActionHandledByParent = false;
            }
        }
    }

    protected void onCancelNotification(Context context, Intent intentIncoming) {
        cancelNotification(context, intentIncoming);
    }

    protected void cancelNotification(Context context, Intent intentIncoming) {
        // The id is -1 when the incoming intent carries no notification id extra.
        getNotificationDisplayer(context).cancelNotification(context,
                AbstractAlarmSchedulerNotificationDisplayer.extractNotificationIdFromIntent(intentIncoming));
    }

    private AbstractAlarmSchedulerNotificationDisplayer getNotificationDisplayer(Context context) {
        // The field is null until injection, so the application context must implement Injectator.
        if (mNotificationDisplayer == null) {
            ((Injectator) context.getApplicationContext()).inject(this);
        }

        return mNotificationDisplayer.get();
    }

    protected void onAlarmLater(Context context, Intent intentIncoming) {
        // Build the intent for the service's "later" action, carrying over the incoming extras.
        final Intent intentForService = createIntentForService(context);
        intentForService.setAction(getLaterAction());
        if (intentIncoming != null && intentIncoming.getExtras() != null)
            intentForService.putExtras(intentIncoming.getExtras());

        // The wakeful start holds a wake lock until the started service completes the wakeful
        // intent.
        startWakefulService(context, intentForService);
    }

    protected void onProgramAlarms(Context context, Intent intentIncoming) {
        // Build the intent to program the alarms.
        final Intent intentForService = buildIntentForProgramAlarms(context);
        startWakefulService(context, intentForService);
    }

    protected void onAlarmTriggered(Context context, Intent intentIncoming) {
        // Build the intent to trigger the alarm.
        final Intent intentForService = buildIntentForTriggerAlarm(context, intentIncoming);
        startWakefulService(context, intentForService);
    }

    private Intent buildIntentForProgramAlarms(Context context) {
        // Create an intent referencing the service to use ...
        final Intent intentForService = createIntentForService(context);
        // Fixed action strings that the target service must recognize.
        intentForService.setAction("action_program_alarms");

        return intentForService;
    }

    private Intent buildIntentForTriggerAlarm(Context context, Intent intent) {
        // Create an intent referencing the service to use ...
        final Intent intentForService = createIntentForService(context);

        intentForService.setAction("action_trigger_alarm");
        // Long.MIN_VALUE is passed on when the reminder id extra is missing, and false when the
        // scheduled-later flag is missing.
        intentForService.putExtra("extra_health_reminder_id",
                intent.getLongExtra("extra_health_reminder_id", Long.MIN_VALUE));
        intentForService.putExtra("extra_scheduled_later",
                intent.getBooleanExtra("extra_scheduled_later", false));

        return intentForService;
    }

    protected Intent createIntentForService(Context context) {
        // Explicit intent, so only the service class returned by the subclass receives it.
        return new Intent(context, getAlarmSchedulerServiceClass());
    }

}
