package com.belbevan.async.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.text.TextUtils;
import android.util.Log;

import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.planned_dose.PlannedDoseManager;
import com.belbevan.model.reminder.AbstractReminderContainer;
import com.belbevan.model.reminder.ReminderProvider;
import com.belbevan.ui.notification_landing.SingleTaskDosePendingPrescriptionsActivity;
import com.belbevan.ui.settings.SettingsActivity;
import com.belbevan.utils.OALogUtils;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.mivonex.scheduler.AbstractAlarmSchedulerService;
import org.mivonex.scheduler.model.IHealthReminder;
import org.mivonex.scheduler.model.Injectator;

/**
 * An {@link AbstractAlarmSchedulerService} subclass for handling alarms
 * requests on a background thread.
 * <p/>
 */
public abstract class BaseAlarmIntentService extends AbstractAlarmSchedulerService {

    /**
     * Both the tag and the service name use the concrete subclass.
     */
    private static final String TAG = AlarmIntentService.class.getSimpleName();

    @Inject
    Boolean mAreTestsRunning;

    public BaseAlarmIntentService() {
        super(AlarmIntentService.class.getName());
    }


    @Override
    protected ReminderNotificationDisplayer getNotificationDisplayer() {
        // Relies on the parent supplying a ReminderNotificationDisplayer; any other type throws
        // ClassCastException here.
        return (ReminderNotificationDisplayer) super.getNotificationDisplayer();
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        // Null intents, intents without an action and unknown actions are all ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals("action_cancel_all_alarms")) {
                cancelAllAlarms();
            } else if (intent.getAction().equals("action_cancel_all_notifications")) {
                cancelAllNotifications();
            }
        }
    }

    protected void cancelAllNotifications() {
        //Nothing to do by default
    }

    /**
     * Reloads the reminder list and rebuilds each trigger intent so it matches the one the alarm
     * was set with, then cancels it.
     */
    protected void cancelAllAlarms() {
        for (IHealthReminder alarm : getAlarmsToProgram()) {
            PendingIntent pi = createTriggerAlarmPendingIntent(alarm);
            if (pi != null) {
                cancelPendingIntent(pi);
            }
        }
    }

    @Override
    protected <T extends IHealthReminder> boolean isLaterHandledByChildren(
            final T alarm,
            final Intent intent) {
        return false;
    }


    @Override
    protected Intent createBroadcastTriggerIntent() {
        return createBroadcastTriggerIntent(this);
    }

    private static Intent createBroadcastTriggerIntent(Context context) {
        Intent i = new Intent(context, AlarmBroadcastReceiver.class);
        i.setAction("org.mivonex.scheduler.triggerAlarm");
        return i;
    }

    /**
     * Cancels the prescription's alarm at once, with the request code and intent it was programmed
     * with. For callers about to delete its row: cancel-all only rebuilds the intents of stored
     * prescriptions.
     */
    public static void cancelAlarm(Context context, Prescription prescription) {
        PendingIntent pi = PendingIntent.getBroadcast(context, prescription.getUniqueId(),
                createBroadcastTriggerIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
    }

    @Override
    protected List<? extends IHealthReminder> getAlarmsToProgram() {
        // A new provider is created and reset on every call, so the list reflects the data as it
        // is now.
        ReminderProvider reminderProvider = new ReminderProvider(this);
        reminderProvider.reset();
        return reminderProvider.getAlarmsToProgram();
    }

    @Override
    protected void calculateNextRunAndprogramAlarm(IHealthReminder healthReminder) {
        if (healthReminder != null) {
            programAlarm(healthReminder);
        }
    }


    @Override
    protected void programAlarm(IHealthReminder healthReminder) {
        // Prescriptions get an alarm only if they are periodic or run on certain days. Other
        // prescriptions get none, and non-prescription reminders go to the parent.
        if (healthReminder instanceof Prescription) {
            if (reminderIsPeriodic(healthReminder)
                    || ((Prescription) healthReminder).getReminder().isCertainDays()) {
                Prescription prescription = (Prescription) healthReminder;
                // Keyed by getIdForAlarmManager, so each prescription replaces its own earlier
                // alarm and never another's.
                PendingIntent pi = createTriggerAlarmPendingIntent(healthReminder, PendingIntent.FLAG_UPDATE_CURRENT);
                Long nextRunAt = prescription.getNextInstanceAt();
                // A null next instance means there is no future run. Nothing is then cancelled,
                // scheduled or saved.
                if (nextRunAt != null) {
                    if (pi != null) {
                        cancelPendingIntent(pi);
                    }
                    // Long.MAX_VALUE stands for no time. A previous next run that is already past
                    // is kept as the last run before it is overwritten.
                    if (prescription.getNextRunAt() != null && prescription.getNextRunAt() != Long.MAX_VALUE && DateTime.now().withMillis(prescription.getNextRunAt()).isBeforeNow()) {
                        prescription.setLastRunAt(prescription.getNextRunAt());
                    }
                    prescription.setNextRunAt(nextRunAt);
                    Log.d(TAG, "Programming alarm " + (TextUtils.isEmpty(prescription.getMedication()) ? prescription.getPrescriptionType() : prescription.getMedication()) + " at " + DateTime.now().withMillis(nextRunAt) + "\nvs now " + DateTime.now() +
                            "\nLast run at " + (prescription.getLastRunAt() != null && prescription.getLastRunAt() != Long.MAX_VALUE ? DateTime.now().withMillis(prescription.getLastRunAt()).toString("dd-MM HH:mm") : "null") +
                            "\nNext run at " + DateTime.now().withMillis(prescription.getNextRunAt()).toString("dd-MM HH:mm")
                    );
                    // Wall-clock time that wakes the device.
                    if (pi != null) {
                        getAlarmManager().set(AlarmManager.RTC_WAKEUP, nextRunAt, pi);
                    }
                    // Saved so that the new next run and last run survive a restart.
                    OAGreenDao.getDaoSession(this).insertOrReplace(prescription);
                } else {
                    Log.d(TAG, "NOT Programming alarm " + ((Prescription) healthReminder).getMedication());
                }
            }
        } else {
            super.programAlarm(healthReminder);
        }
    }


    /**
     * Returns the new row id, or -1 when the prescription is not stored yet or the insert breaks a
     * constraint. A programedAt of Long.MAX_VALUE is replaced by the current time.
     */
    protected long insertPendingPrescription(final Prescription prescription, long programedAt, boolean
            flagAsTaken) {
        try {
            if (prescription.isPersisted()) {
                long l = programedAt == Long.MAX_VALUE ? DateTimeUtils.currentTimeMillis() : programedAt;
                PendingPrescription pendingPresc = new PendingPrescription(this, prescription, l);
                pendingPresc.setTaken(flagAsTaken);
                pendingPresc.setAnswered(flagAsTaken);
                return OAGreenDao.getDaoSession(this).insert(pendingPresc);
            }
        } catch (SQLiteConstraintException sqlcee) {
            sqlcee.printStackTrace();
        }
        return -1;
    }


    /**
     * Only a container that holds a reminder can be periodic. Everything else counts as not
     * periodic.
     */
    private boolean reminderIsPeriodic(final IHealthReminder healthReminder) {
        if (healthReminder instanceof AbstractReminderContainer) {
            if (((AbstractReminderContainer) healthReminder).getReminder() != null) {
                return ((AbstractReminderContainer) healthReminder).getReminder().isPeriodic();
            }
        }
        return false;
    }

    @Override
    protected <T extends IHealthReminder> void onAlarmTrigger(final T reminderToTrigger) {
        // Assumes every triggered reminder is a Prescription, since the casts below fail
        // otherwise. A pending entry is recorded whether or not an alarm or warning is shown.
        boolean shouldTriggerAlarm = shouldTriggerAlarm(reminderToTrigger);
        if (shouldTriggerAlarm) {
            WarnLowAdherence warnUserLowAdherence = warnUserLowAdherence(reminderToTrigger);
            if (warnUserLowAdherence != null) {
                warnLowAdherence(reminderToTrigger, warnUserLowAdherence);
            } else {
                super.onAlarmTrigger(reminderToTrigger);
            }
        }

        Long closestPreviousInstance = ((Prescription) reminderToTrigger).getClosestPreviousInstance(); // Before insertion, we ensure INSERTED TIME (PROGRAMMED AT) is the closest PROGRAM INSTANCE
        // When no alarm fires, because reminders are off or the dose was already logged, the entry
        // is stored as taken and answered.
        long programmedAtTriggeredTime = insertPendingPrescription((Prescription) reminderToTrigger, (closestPreviousInstance != null ? closestPreviousInstance : DateTimeUtils.currentTimeMillis()), !shouldTriggerAlarm);
        // The dose screen opens only for an alarm that fires, when a row was actually inserted and
        // the prescription is a dose.
        if (shouldTriggerAlarm && programmedAtTriggeredTime != -1 && ((Prescription) reminderToTrigger).isDosePrescription()) {
            launchLogDoseScreen(reminderToTrigger);
        }
    }

    protected <T extends IHealthReminder> void launchLogDoseScreen(final T reminderToTrigger) {
        ((Injectator) getApplication()).inject(this);
        if (!mAreTestsRunning) {
            Intent actionIntent = new Intent(this, SingleTaskDosePendingPrescriptionsActivity.class);
            actionIntent.putExtra("extra_reminder_id", reminderToTrigger.getId());
            actionIntent.putExtra("extra_triggered_at", getValidTriggeredAt(reminderToTrigger));
            // Required to start an activity from a service context.
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(actionIntent);
        }
    }

    private <T extends IHealthReminder> long getValidTriggeredAt(final T healthReminder) {
        // Long.MAX_VALUE means no scheduled time, so the current time is used instead.
        return healthReminder.getNextRunAtInMillis() != Long.MAX_VALUE ?
                healthReminder.getNextRunAtInMillis() :
                DateTimeUtils.currentTimeMillis();
    }

    /**
     * Returns null when no warning is due. Otherwise it returns a small or big warning, based on
     * the latest days up to today's start.
     */
    private <T extends IHealthReminder> WarnLowAdherence warnUserLowAdherence(final T reminderToTrigger) {

        if (reminderToTrigger instanceof Prescription
                && !((Prescription) reminderToTrigger).isDosePrescription()) {
            // Drug reminders are not taken into account; we're only warning for
            // Dose prescriptions.
            return null;
        }

        // The quotes belong to the SQL format string.
        String dateFormat = "'%Y-%m-%d'";
        Object[] parameters = {PlannedDoseDao.Properties.Taken.columnName,
                SQLUtils.timestampToDateUnscaped(dateFormat, PlannedDoseDao.Properties.HappenedAt.columnName),
                "PLANNED_DOSE",
                PlannedDoseDao.Properties.HappenedAt.columnName,
                DateTime.now().withTimeAtStartOfDay().getMillis(),
                PlannedDoseDao.Properties.HappenedAt.columnName,
                4};
        // One row per day, newest first, at most 4 rows. The value is 1 if any planned dose that
        // day was taken.
        String unformattedQuery = "Select max(%s), %s date from %s where %s <= %s group by date order by %s desc limit %s";
        Cursor cursor = null;
        try {
            String query = String.format(unformattedQuery, parameters);
            cursor = OAGreenDao.getDaoSession(this).getDatabase().rawQuery(query, null);

            List<Boolean> results = new LinkedList<>();
            while (cursor.moveToNext()) {
                results.add(cursor.getInt(0) == 1); //Select boolean in db stores as int
            }
            // At most 4 days, most recent first; firstDose is the 1-based position of the first day with a dose taken
            int firstDose = -1;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i)) {
                    firstDose = i + 1;
                    break;
                }
            }


            // Examples, newest day first: [no, yes] gives firstDose 2 and no warning; [no, no,
            // yes] gives a small warning; [no, no] gives a small warning; three or four "no" rows
            // give a big warning; 0 or 1 rows give no warning.
            if (results.size() < 2 || (firstDose > 0 && firstDose <= 2)) {
                // Not enough days yet, or a dose was taken within the two most recent days
                return null;
            } else if (firstDose != -1 || results.size() <= 2) {
                return WarnLowAdherence.createSmallWarning();
            } else {
                return WarnLowAdherence.createBigWarning();
            }
        } finally {
            // The cursor is closed even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected <T extends IHealthReminder> void warnLowAdherence(final T reminderToTrigger, final WarnLowAdherence warnLowAdherence) {
        getNotificationDisplayer().showLowAdherenceWarning(this, reminderToTrigger, warnLowAdherence.contentResId,
                warnLowAdherence.titleResId);
    }

    /**
     * When receiving an alarm, checks whether reminders are active, whether
     * it corresponds to a dose and whether we already logged a dose since
     * the last dose triggered.
     * With reminders active, it returns {@code true} when either, the user
     * hasn't logged previously or the alarm does not represent a dose.
     *
     * @param healthReminder The {@link IHealthReminder} to check whether
     *                       we should trigger or not, depending on the user's
     *                       previous input.
     * @return {@code true} if the alarm should be triggered.
     */
    private boolean shouldTriggerAlarm(final IHealthReminder healthReminder) {

        // && binds tighter than ?:, so the first branch applies only when reminders are active and
        // the reminder is a dose prescription. A dose triggers only if no matching planned dose
        // was answered and no matching log exists. With reminders off, nothing ever triggers.
        return SettingsActivity.areRemindersActive(this) && healthReminder instanceof Prescription && ((Prescription) healthReminder).isDosePrescription() ?
                !matchingPlannedDoseAlreadyAnswered((Prescription) healthReminder) && !matchingDoseLogExists((Prescription) healthReminder) :
                SettingsActivity.areRemindersActive(this);
    }

    /**
     * Queries whether a dose log matching {@code prescription} exists.
     * <p/>
     *
     * @param prescription The related {@link Prescription} of which to query
     *                     matching instances.
     * @return {@code true} if a matching instance exists, {@code false}
     * otherwise.
     */
    private boolean matchingDoseLogExists(final Prescription prescription) {
        // Only logs not deleted locally, for the same medication, inside the matching time window.
        // limit(1) keeps unique() from throwing when several logs match.
        return OAGreenDao.getDaoSession(this).getOALogDao().queryBuilder()
                .where(OALogDao.Properties.IsDeletedLocally.eq(false),
                        OALogDao.Properties.Medication.eq(prescription.getMedication()),
                        OALogDao.Properties.HappenedAt.between(OALogUtils.getBackwardsMatchingDoseTime(), OALogUtils.getForwardMatchingDoseTime()))
                .limit(1).build().forCurrentThread().unique() != null;
    }

    /**
     * Queries whether a planned dose has been already answered (that
     * is, that been logged by the user).
     * <p/>
     *
     * @param prescription The related {@link Prescription} of which to query
     *                     matching instances.
     * @return {@code true} if a matching instance exists, {@code false}
     * otherwise.
     */
    private boolean matchingPlannedDoseAlreadyAnswered(final Prescription prescription) {
        // Looks up the planned dose for this medication at the current time.
        return PlannedDoseManager.findPlannedDose(this, prescription.getMedication(), DateTime.now().getMillis(), true) != null;
    }

    @Override
    protected PendingIntent createTriggerAlarmPendingIntent(IHealthReminder healthReminder, int flag) {
        PendingIntent intent;
        // With aggregated notifications, prescriptions get no alarm of their own
        if (OAPreferences.areNotificationsAggregated(this) && healthReminder instanceof Prescription) {
            Prescription prescription = (Prescription) healthReminder;
            if (prescription.isDosePrescription()) {
            }
            intent = null;
        } else {
            intent = super.createTriggerAlarmPendingIntent(healthReminder, flag);
        }
        return intent;
    }

    /**
     * Prescriptions use their unique ID as the AlarmManager request code,
     * so that their alarms can be cancelled properly.
     *
     * @param healthReminder The {@link IHealthReminder} to build the unique ID.
     * @return The unique ID held by {@link Prescription} to use as alarm request code. Otherwise,
     * the ID of healthReminder (to be used in case {@code healthReminder} is not Prescription
     * object).
     */
    @Override
    protected int getIdForAlarmManager(final IHealthReminder healthReminder) {
        // The unique ID serves as the request code, so each prescription gets its own
        // PendingIntent. Two prescriptions with the same ID would overwrite each other's alarm.
        return healthReminder instanceof Prescription ?
                ((Prescription) healthReminder).getUniqueId() :
                super.getIdForAlarmManager(healthReminder);
    }


    /**
     * Pair of string resource ids for the low-adherence notification: the small warning uses the
     * low-risk texts and the big warning the high-risk ones.
     */
    static class WarnLowAdherence {
        final int contentResId;
        final int titleResId;

        private WarnLowAdherence(final int contentResId, final int resTitleId) {
            this.contentResId = contentResId;
            this.titleResId = resTitleId;
        }

        protected static WarnLowAdherence createSmallWarning() {
            return new WarnLowAdherence(R.string.warn_adherence_notification_low_risk_content,
                    R.string.warn_adherence_notification_low_risk_title);
        }

        protected static WarnLowAdherence createBigWarning() {
            return new WarnLowAdherence(R.string.warn_adherence_notification_high_risk_content,
                    R.string.warn_adherence_notification_high_risk_title);
        }
    }


}
