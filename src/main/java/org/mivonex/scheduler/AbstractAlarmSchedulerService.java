package org.mivonex.scheduler;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import dagger.Lazy;

import java.util.List;

import javax.inject.Inject;

import org.mivonex.scheduler.model.IHealthReminder;
import org.mivonex.scheduler.model.Injectator;

/**
 * Base class inherited by the IntentServices.
 *
 */
public abstract class AbstractAlarmSchedulerService extends IntentService {

    /** The m alarm manager */
    @Inject
    Lazy<AlarmManager> mAlarmManager;

    /** The m notification displayer */
    @Inject
    Lazy<AbstractAlarmSchedulerNotificationDisplayer> mNotificationDisplayer;

    /** The Constant TAG. */
    private static final String TAG = AbstractAlarmSchedulerService.class.getSimpleName();

    /** The m is later schedule. */
    private boolean mIsLaterSchedule = false;

    /**
     * Instantiates a new abstract alarm scheduler service.
     *
     * @param name
     *            the name
     */
    public AbstractAlarmSchedulerService(String name) {
        super(name);
    }

    /* Called when the service is created. */
    @Override
    public void onCreate() {
        // Injection happens right after super.onCreate() and before any intent is handled, because
        // every later step reads the lazy fields. The Application must implement Injectator, or
        // this cast throws ClassCastException.
        super.onCreate();
        ((Injectator) getApplication()).inject(this);
    }

    /**
     * Called for every non-null intent received, before the action of the intent is handled.
     *
     * @param intent
     *            the intent
     */
    protected abstract void onIntentReceived(Intent intent);

    /*
     * (non-Javadoc)
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    final protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent here. A null intent is skipped completely,
        // including onIntentReceived and completeWakefulIntent.
        if (intent != null){
            // Runs for every non-null intent before the action is checked, even when the action is
            // empty or unknown.
            onIntentReceived(intent);
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // have to reprogram all the alarms into the system.
                if (action.equals("action_program_alarms")) {
                    programNextAlarms();
                }
                else if (action.equals("action_trigger_alarm")){ // the alarm for a given reminder is being triggered
                    // Kept on the instance so that displayNotification and
                    // createTriggerAlarmPendingIntent can read it. It is cleared before the alarms
                    // are re-programmed, so they carry false in their extras.
                    mIsLaterSchedule = intent.getBooleanExtra("extra_scheduled_later", false);
                    triggerAlarmIntent(intent);
                }
                else if (action.equals("action_later_alarm")){ // the user asked for the alarm to be repeated later
                    onLaterAction(intent);
                }
            }
            // Releases the wake lock taken by WakefulBroadcastReceiver.startWakefulService. It
            // runs after all handling for every non-null intent, whatever the action. For an
            // intent that was not started that way it does nothing.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Handle the later action received by this service.
     */
    private void onLaterAction(Intent intent){
        // Must be set before scheduleLater, so that createTriggerAlarmPendingIntent writes
        // extra_scheduled_later as true. When the delayed alarm fires, the trigger branch reads
        // the flag back.
        mIsLaterSchedule = true; // let the system know that this alarm is scheduled for later and not to program the next time as normal.
        IHealthReminder reminderToTrigger = loadReminderFromIntent(intent);


        if (reminderToTrigger != null){ // There is a valid health reminder representing the alarm
            // The notification is dismissed before asking whether subclasses take over the later
            // step, so it goes away in both cases. Nothing is cancelled when the id is not found.
            cancelNotifications(reminderToTrigger, intent); // allows the inheritors to use the alarm object to cancel notifications
            if (!isLaterHandledByChildren(reminderToTrigger, intent)){ // if children handled the later, don't do it here.
                scheduleLater(reminderToTrigger, intent);
            }
        }
        mIsLaterSchedule = false;
    }

    /**
     * Schedule the provided alarm for later if we got here and nothing else stopped it before.
     *
     * @param alarm
     *            the alarm to schedule for later.
     */
    protected void scheduleLater(IHealthReminder alarm, Intent intent){
        if (alarm != null){
            // later() sets the next run directly. programAlarm is used here instead of
            // calculateNextRunAndprogramAlarm so that no recalculation replaces the delayed time.
            alarm.later(); // moves the next run of the alarm to a later time
            programAlarm(alarm); // programs the alarm into the OS
        }
    }

    /**
     * Cancel notifications is called when the user acts on a notification (choose later). It is overridable as some times notifications can be triggered for a subset of alarms
     *
     * @param reminderToTrigger
     *            the alarm that was actioned upon by the user.
     * @param intent
     *            the intent that represents the action.
     */
    protected <T extends IHealthReminder> void cancelNotifications(T reminderToTrigger, Intent intent) {
        // The generic overload delegates to the intent-only overload. A subclass can override
        // either one.
        cancelNotifications(intent); // simply cancelling the notification that started this
    }

    /**
     * Cancel notifications is called when the user acts on a notification (choose later). It is overridable as some times notifications can be triggered for a subset of alarms
     *
     * @param intent
     *            the intent that represents the action.
     */
    protected void cancelNotifications(Intent intent) {
        // simply cancel the notification that was triggered with the given ID
        getNotificationDisplayer().cancelNotification(this, intent.getIntExtra("extra_notification_id", -1));
    }

    /**
     * Program next alarms on the OS.
     */
    protected void programNextAlarms() {
        // Every call works on the full list from getAlarmsToProgram, not only on the reminder that
        // fired.
        List<? extends IHealthReminder> alarmsToProgram = getAlarmsToProgram();
        programAlarms(alarmsToProgram);
    }

    /**
     * <p>
     * An alarm was issued by the OS.
     * <ol>
     * <li>Check to see if there is a valid alarm corresponding to the ID in the extras</li>
     * <li>If yes:
     * <ul>
     * <li>Trigger the notification for the alarm. <i>{@link #onAlarmTrigger(IHealthReminder)}</i></li>
     * <li>Subclasses can do additional actions for a single alarm, as needed. <i>{@link #onAlarmTrigger(IHealthReminder)}</i></li>
     * </ul>
     * </li>
     * <li>Program all the alarms again.</li>
     * </ol>
     * </p>
     *
     * @param intent
     *            the intent to process.
     */
    private void triggerAlarmIntent(Intent intent) {
        // A trigger whose id is missing or no longer in the list shows nothing, but it still
        // re-programs all alarms.
        IHealthReminder reminderToTrigger = loadReminderFromIntent(intent);
        if (reminderToTrigger != null) {
            onAlarmTrigger(reminderToTrigger);
        }
        // Runs after the notification is shown, so the notification uses the flag from this
        // intent and the re-programmed alarms are regular ones.
        mIsLaterSchedule = false;
        programNextAlarms();
    }

    /**
     * Load an IHealthReminder object from the provided intent.
     *
     * @param intent
     *            the intent with the expected parameters.
     * @return The IHealthReminder corresponding to the intent extras, if any. Null otherwise.
     */
    protected IHealthReminder loadReminderFromIntent(Intent intent) {
        // Long.MIN_VALUE marks a missing extra. For that reason a reminder whose id is
        // Long.MIN_VALUE can never be looked up.
        long healthReminderId = intent.getLongExtra("extra_health_reminder_id", Long.MIN_VALUE);
        return healthReminderId != Long.MIN_VALUE ? findReminderById(healthReminderId) : null;
    }

    /**
     * Always trigger the notification, but also allow subclasses to execute other operations.
     *
     * @param reminderToTrigger
     *            the reminder to trigger the alarm for.
     */
    protected <T extends IHealthReminder> void onAlarmTrigger(T reminderToTrigger) {
        displayNotification(reminderToTrigger);
    }

    /**
     * Display notification.
     *
     * @param reminderToTrigger
     *            the reminder
     */
    protected <T extends IHealthReminder> void displayNotification(T reminderToTrigger) {
        // Passes the later flag, so the displayer can tell a delayed alarm from a regular run.
        getNotificationDisplayer().displayHealthReminderNotification(this, reminderToTrigger, mIsLaterSchedule);
    }

    /**
     * Override this when a different notification displayer type is needed, and make sure the dagger setup returns the children type.
     * @return the notification displayer that is injected with the Service
     */
    protected AbstractAlarmSchedulerNotificationDisplayer getNotificationDisplayer(){
        return mNotificationDisplayer.get();
    }

    /**
     * Return the IHealthReminder instance corresponding to the provided ID.
     *
     * @param reminderId
     *            the id to lookup.
     * @return the IHealthReminder with the given id if found. Null if not found.
     */
    private IHealthReminder findReminderById(long reminderId) {
        // The lookup re-reads the whole list and scans it linearly; with duplicate ids the first
        // match wins. Each reminder needs a non-null id, because comparing it with a long unboxes
        // getId().
        List<? extends IHealthReminder> alarmsToProgram = getAlarmsToProgram();

        for (int i = 0; i < alarmsToProgram.size(); i++) {
            if (alarmsToProgram.get(i).getId() == reminderId) {
                return alarmsToProgram.get(i);
            }
        }
        return null;
    }

    /**
     * Return the list of alarms that have to be programmed to the OS.
     *
     * @return the alarms to program.
     */
    protected abstract List<? extends IHealthReminder> getAlarmsToProgram();

    /**
     * Check if handling of the later action will be done by the children. This is a handy check to know who exactly will perform
     * the later actions, a) children or b) parent
     *
     * @param reminderToTrigger the health reminder that can determine the actual children.
     * @param intent the intent that was broadcast with the later action.
     *
     * @return true, if is later handled by children
     */
    protected abstract <T extends IHealthReminder> boolean isLaterHandledByChildren(T reminderToTrigger, Intent intent);

    /**
     * Adds the alarms to the system.
     *
     * @param alarmsToProgram
     *            Alarms to add to the system.
     */
    private void programAlarms(List<? extends IHealthReminder> alarmsToProgram) {
        for (int i = 0; i < alarmsToProgram.size(); i++) {
            calculateNextRunAndprogramAlarm(alarmsToProgram.get(i));
        }
    }

    /**
     * Calculate the next run for the provided alarm and program the alarm into the OS if it's a valid alarm (has a next run).
     *
     * @param healthReminder
     *            the health reminder to program if it's a suitable candidate.
     */
    protected void calculateNextRunAndprogramAlarm(IHealthReminder healthReminder) {
        if (healthReminder != null) {
            healthReminder.calculateNextRunAt(false);
            // Long.MAX_VALUE means the reminder has no next run. Such reminders are not handed to
            // the AlarmManager.
            if (healthReminder.getNextRunAtInMillis() != Long.MAX_VALUE) {
                programAlarm(healthReminder);
            }
        }
    }

    /**
     * Add the alarm with a predefined next run to the OS.
     *
     * @param healthReminder
     */
    protected void programAlarm(IHealthReminder healthReminder) {
        PendingIntent pi = createTriggerAlarmPendingIntent(healthReminder);
        // AlarmManager.cancel matches on the request code and on Intent.filterEquals, which
        // ignores extras. This removes the alarm set by an earlier call for the same request code
        // before the new one is set.
        cancelPendingIntent(pi);
        // The time is on the elapsed-realtime clock, which is what millisecondsUntilAlarm returns:
        // an absolute elapsed time, not a duration.
        getAlarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, healthReminder.millisecondsUntilAlarm(), pi);
    }

    /**
     * Creates a pending intent that can be used to trigger the provided alarm from the system.
     * The pending intent uses the id returned by {@link #getIdForAlarmManager(IHealthReminder)} as the request code.
     *
     * @param healthReminder
     *            the health reminder
     * @return the pending intent
     */
    public PendingIntent createTriggerAlarmPendingIntent(IHealthReminder healthReminder) {
        // With FLAG_UPDATE_CURRENT, a matching PendingIntent keeps its identity but has its extras
        // replaced by the ones built below.
        return createTriggerAlarmPendingIntent(healthReminder, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates the trigger alarm pending intent.
     *
     * @param healthReminder
     *            the health reminder
     * @param extraPendingIntentCreationFlags
     *            additional flags like PendingIntent.FLAG_UPDATE_CURRENT
     * @return the pending intent
     */
    protected PendingIntent createTriggerAlarmPendingIntent(IHealthReminder healthReminder, int extraPendingIntentCreationFlags) {
        Intent i = createBroadcastTriggerIntent();
        // These keys must match the ones read in onHandleIntent and loadReminderFromIntent.
        i.putExtra("extra_scheduled_later", mIsLaterSchedule);
        i.putExtra("extra_health_reminder_id", healthReminder.getId());
        // Subclass extras are added after the base extras, so a subclass can overwrite them.
        addExtrasToTriggerPendingIntent(i, healthReminder);
        // Extras do not take part in PendingIntent matching. Only the request code and the intent
        // built by createBroadcastTriggerIntent tell alarms apart.
        return PendingIntent.getBroadcast(this, getIdForAlarmManager(healthReminder), i, extraPendingIntentCreationFlags);
    }

    /**
     * Returns an id for the provided alarm that can be used to identify it in the OS. The id is used as the request code of the Pending intent used to setup the alarm.
     *
     * The default implementation returns the same id as that used for a notification. If you override {@link IHealthReminder#getIdForNotification(boolean)}  method, then you need to also override this one accordingly.
     *
     * @param healthReminder
     *            the health reminder that represents the alarm.
     * @return the int that is to ID the provided alarm in the alarm manager.
     */
    protected int getIdForAlarmManager(IHealthReminder healthReminder) {
        // Must stay in step with IHealthReminder.getIdForNotification(false). In HealthReminder
        // that value depends only on the reminder's kind.
        return healthReminder.getIdForNotification(false);
    }

    /**
     * Cancel any previous alarm associated with the provided pending intent.
     *
     * @param pendingIntent
     *            the pending intent to cancel.
     */
    protected void cancelPendingIntent(PendingIntent pendingIntent) {
        // The PendingIntent matches by request code and intent filter, not by extras, so an alarm
        // set with different extras is still cancelled.
        getAlarmManager().cancel(pendingIntent);
    }

    /**
     * Gets the alarm manager.
     *
     * @return the alarm manager
     */
    protected AlarmManager getAlarmManager() {
        return mAlarmManager.get();
    }

    /**
     * Any additional extras that should be added to the pending intent generated for the health reminder. The extras will be added as expected to the intent that will be broadcast when an alarm is triggered.
     *
     * @param intent
     *            the intent generated to trigger the alarm.
     * @param healthReminder
     *            the health reminder.
     */
    protected void addExtrasToTriggerPendingIntent(Intent intent, IHealthReminder healthReminder) {
    }

    /**
     * Creates the broadcast intent to trigger the reminder for a given alarm.
     *
     * <ol>
     * <li>Allows subclasses to do their own implementation if they need a different intentService</li>
     * <li>the class returned has to extend this one and provide expected actions</li>
     * <li>this class does not declare itself in the manifest file. Declare the corresponding IntentService in the manifest!</li>
     * </ol>
     *
     * @return the intent with the reminder and an action that can be handled by this library
     *         Example:
     *         {@code <service android:name="org.mivonex.scheduler.AlarmSchedulerService"></service>}
     */
    protected abstract Intent createBroadcastTriggerIntent();
}
