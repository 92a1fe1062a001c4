/*
 * Builds the Android notifications for scheduled health reminders and for two one-off alerts. The
 * scheduler base class calls buildNotification, which returns null unless reminders are switched
 * on in settings and the reminder is a Prescription. Otherwise it picks a builder by prescription
 * kind, with dose as the fallback. Every builder starts from baseReminderBuilder, and all but the
 * goal-completed one open ProxyPendingPrescriptionsActivity with the reminder id and trigger time.
 * The public show methods build a notification, pass it through hideSmallIcon and hand it to
 * showNotification with a fixed tag.
 */
package com.belbevan.async.alarms;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belbevan.R;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.notification_landing.ProxyPendingPrescriptionsActivity;
import com.belbevan.ui.settings.SettingsActivity;
import com.belbevan.utils.AccountUtils;
import com.belbevan.utils.GreetUtils;

import java.util.List;

import org.joda.time.DateTimeUtils;
import org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer;
import org.mivonex.scheduler.model.IHealthReminder;

public class ReminderNotificationDisplayer extends AbstractAlarmSchedulerNotificationDisplayer {
	public final static String TAG = ReminderNotificationDisplayer.class.getSimpleName();

	@Override
	protected <T extends IHealthReminder> Notification buildNotification(Context context, T healthReminder,
			int notificationId) {
		Notification notification = null;
		// The instanceof test also rejects null, so a missing reminder, any non-Prescription
		// reminder, or reminders turned off in settings all yield a null notification.
		if (SettingsActivity.areRemindersActive(context) && healthReminder != null
				&& healthReminder instanceof Prescription) {
			Prescription prescription = (Prescription) healthReminder;
			if (prescription.isDosePrescription()) {
				notification = buildDoseNotification(context, prescription, notificationId);
			} else if (prescription.isExercisePrescription()) {
				notification = buildWeeklyExerciseNotification(context, prescription, notificationId);
			} else if (prescription.isWeightPrescription()) {
				notification = buildWeightNotification(context, prescription, notificationId);
			} else if (prescription.isPainPrescription()) {
				notification = buildPainNotification(context, prescription, notificationId);
			} else {
				// A prescription of no known kind gets the same layout as a dose prescription.
				notification = buildDoseNotification(context, prescription, notificationId);
			}
            // The pain and weight builders return null when no account is stored, so hideSmallIcon
            // is skipped for them.
            if (notification != null) {
                hideSmallIcon(context, notification);
            }
		}
		return notification;
	}

	/**
	 * Pain reminder at default priority with the account-based title and the pain icon; the
	 * account is used only to check that one exists, and without one the result is null.
	 */
	private Notification buildPainNotification(Context context, Prescription prescription, int notificationId) {
		PendingIntent pLandingIntent = createProxyLandingPendingIntent(context, prescription, notificationId);
		Account account = AccountUtils.getAccount(context);
		Notification notification;
		if (account != null) {
			NotificationCompat.Builder builder = baseReminderBuilder(context)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentTitle(getDefaultTitle(context))
				.setContentText(context.getString(R.string.pain_notification_text))
				.setContentIntent(pLandingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large_pain));

			// CATEGORY_ALARM is set only on Lollipop and later; older builds get no category.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				builder.setCategory(NotificationCompat.CATEGORY_ALARM);
			}
			notification = builder.build();
		} else {
			notification = null;
		}
		return notification;
	}

	/**
	 * Same shape as the pain reminder, including the pain large icon and the null result without
	 * an account, but with the generic aggregated text.
	 */
	private Notification buildWeightNotification(Context context, Prescription prescription, int notificationId) {
		PendingIntent pLandingIntent = createProxyLandingPendingIntent(context, prescription, notificationId);
		Account account = AccountUtils.getAccount(context);
		Notification notification;
		if (account != null) {
			NotificationCompat.Builder builder = baseReminderBuilder(context)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setContentTitle(getDefaultTitle(context))
				.setContentText(context.getString(R.string.generic_aggregated_notification_text))
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large_pain))
				.setContentIntent(pLandingIntent);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				builder.setCategory(NotificationCompat.CATEGORY_ALARM);
			}
			notification = builder.build();
		} else {
			notification = null;
		}
		return notification;
	}

	/**
	 * Unlike pain and weight, this does not check for an account, so it always returns a
	 * notification.
	 */
	private Notification buildWeeklyExerciseNotification(Context context, Prescription prescription,
			int notificationId) {
		PendingIntent pLandingIntent = createProxyLandingPendingIntent(context, prescription, notificationId);

		NotificationCompat.Builder builder = baseReminderBuilder(context)
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setContentTitle(getDefaultTitle(context))
			.setContentText(context.getString(R.string.generic_aggregated_notification_text))
			.setContentIntent(pLandingIntent)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large_exercise));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder.setCategory(NotificationCompat.CATEGORY_ALARM);
		}
		return builder.build();
	}


	/**
	 * Dose reminders differ from the others in high priority, the greeting title and the long-tone
	 * defaults; the low-adherence warning reuses this builder.
	 */
	private <T extends IHealthReminder> Notification buildDoseNotification(Context context, T healthReminder,
			int notificationId) {
		return createDoseNotificationBuilder(context, healthReminder, notificationId).build();
	}

	private <T extends IHealthReminder> NotificationCompat.Builder createDoseNotificationBuilder(Context context,
			T healthReminder, int notificationId) {
		PendingIntent pLandingIntent = createProxyLandingPendingIntent(context, healthReminder, notificationId);
		NotificationCompat.Builder builder = baseReminderBuilder(context)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentTitle(context.getString(GreetUtils.getGreetingFormula()))
				.setContentText(context.getString(R.string.dose_notification_text))
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large))
				.setContentIntent(pLandingIntent);
		// setDefaults replaces the DEFAULT_ALL set in baseReminderBuilder rather than adding to
		// it, so with long tones on only the default lights remain.
		if (SettingsActivity.areLongTonesEnabled(context)) {
			// everything but the default sound and vibration
			builder.setDefaults(Notification.DEFAULT_ALL & ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder.setCategory(NotificationCompat.CATEGORY_ALARM);
		}
		return builder;
	}

	/**
	 * Builds an android.resource URI that names the raw resource weird_ringtone inside this app's
	 * own package.
	 */
	public static Uri getCustomToneUri(Context context) {
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.weird_ringtone);
	}

	/**
	 * The notification id doubles as the request code, so reminders with different ids keep
	 * separate PendingIntents. FLAG_UPDATE_CURRENT makes a repeat with the same id refresh the
	 * extras of the existing intent.
	 */
	private <T extends IHealthReminder> PendingIntent createProxyLandingPendingIntent(Context context, T healthReminder,
			int notificationId) {
		Intent landingIntent = new Intent(context.getApplicationContext(), ProxyPendingPrescriptionsActivity.class);
		landingIntent.putExtra("extra_reminder_id", healthReminder.getId());
		landingIntent.putExtra("extra_triggered_at", getValidTriggeredAt(healthReminder));
		return PendingIntent.getActivity(context, notificationId, landingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Long.MAX_VALUE is replaced by the current Joda clock time, which tests can fix through
	 * DateTimeUtils; any other value, say 90000, is sent as is.
	 */
	private <T extends IHealthReminder> long getValidTriggeredAt(T healthReminder) {
		return healthReminder.getNextRunAtInMillis() != Long.MAX_VALUE ? healthReminder.getNextRunAtInMillis()
				: DateTimeUtils.currentTimeMillis();
	}

	/**
	 * Fills the notification_title format with the first stored account's name, or with an empty
	 * string when the account table is empty.
	 */
	private CharSequence getDefaultTitle(Context context) {
		String username = getUsername(context);
		return String.format( context.getString(R.string.notification_title), username);
	}

	private String getUsername(Context context) {
		// Loads every Account row on each call and uses only the first.
		List<Account> userList = OAGreenDao.getDaoSession(context).getAccountDao().loadAll();
		return userList.isEmpty() ? "" : userList.get(0).getName();
	}

	public <T extends IHealthReminder> void showLowAdherenceWarning(Context context, T healthReminder, int contentResId, int titleResId) {
		// This one id serves as the landing intent's request code and as the id given to
		// showNotification under intent_tag_reminder.
		final int notificationId = healthReminder.getIdForNotification(false);
		Notification notification = buildLowAdherenceNotification(context, healthReminder, notificationId, contentResId, titleResId);
		hideSmallIcon(context, notification);
		showNotification(context, "intent_tag_reminder", notificationId, notification);
	}

	protected <T extends IHealthReminder> Notification buildLowAdherenceNotification(Context context,
			T healthReminder, int notificationId, int contenttResId, int titleResId) {
		// Starting from the dose builder keeps priority, category, landing intent and long-tone
		// defaults identical to a dose reminder; only the title and text come from the given
		// resources.
		Notification notification = createDoseNotificationBuilder(context, healthReminder, notificationId)
				.setContentTitle(context.getString(titleResId))
				.setContentText(context.getString(contenttResId))
				.setSmallIcon(R.drawable.ic_notification_icon).build();
		return notification;
	}


	public void showExerciseGoalCompletedNotification(Context context) {
		Notification notification = buildExerciseGoalCompletedNotification(context);
		hideSmallIcon(context, notification);
		// Always passes the tag exercise_goal_completed_tag and id 1, matching request code 1 of
		// its intent.
		showNotification(context, "exercise_goal_completed_tag", 1, notification);
	}

	private Notification buildExerciseGoalCompletedNotification(Context context) {
		// Opens DiaryActivity with extra_origin_notification instead of the prescription landing
		// screen.
		Intent landingIntent = new Intent(context.getApplicationContext(), DiaryActivity.class);
		landingIntent.putExtra("extra_origin_notification", true);
		PendingIntent pIntent = PendingIntent.getActivity(context, 1, landingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// PRIORITY_MIN and CATEGORY_PROGRESS mark this as informational, unlike the alarm-category
		// reminders.
		NotificationCompat.Builder builder = baseReminderBuilder(context)
				.setPriority(NotificationCompat.PRIORITY_MIN)
				.setContentTitle(context.getString(R.string.exercise_goal_completed_title))
				.setContentText(context.getString(R.string.exercise_goal_completed_content))
				.setContentIntent(pIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large_exercise));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
		}
		return builder.build();
	}

	/**
	 * Common base for every notification here: all system defaults, the app's small icon and, from
	 * Lollipop on, private visibility, which hides the content on a secure lockscreen.
	 */
	public static NotificationCompat.Builder baseReminderBuilder(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_ALL)
			.setSmallIcon(R.drawable.ic_notification_icon);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
		}
		return builder;
	}
}
