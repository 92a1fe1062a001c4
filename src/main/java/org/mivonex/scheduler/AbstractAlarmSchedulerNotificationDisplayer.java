/*
 * Base class that shows and cancels reminder notifications, leaving how a notification is built to
 * subclasses. Showing asks the reminder for an id, builds the notification and posts it under a
 * fixed tag; cancelling with only an id uses the same tag. Each show or cancel first injects the
 * managers through the application context. hideSmallIcon hides the platform right icon view on
 * API levels 21 to 23.
 */
package org.mivonex.scheduler;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import dagger.Lazy;

import javax.inject.Inject;

import org.mivonex.scheduler.model.IHealthReminder;
import org.mivonex.scheduler.model.Injectator;

/**
 * Displays and cancels reminder notifications. Subclasses decide how the notifications are built.
 */
public abstract class AbstractAlarmSchedulerNotificationDisplayer {

    public final static String TAG = AbstractAlarmSchedulerNotificationDisplayer.class.getSimpleName();

    @Inject
    Lazy<NotificationManager> mNotificationManager;

    @Inject
    Lazy<AlarmManager> mAlarmManager;

    public <T extends IHealthReminder> void displayHealthReminderNotification(Context context, T healthReminder, boolean scheduledLater) {
        // The reminder chooses the id, which may differ depending on scheduledLater.
        final int notificationId = healthReminder.getIdForNotification(scheduledLater);
        final Notification notification = buildNotification(context, healthReminder, notificationId);
        // Posted under the same tag that cancelNotification(context, id) uses; cancelling only
        // works when both tag and id match.
        showNotification(context, "intent_tag_reminder", notificationId, notification);
    }

    protected abstract <T extends IHealthReminder> Notification buildNotification(Context context,
            T healthReminderModel,
            int notificationId);

    public void cancelNotification(Context context, int notificationId) {
        // Delegates with the reminder tag used by displayHealthReminderNotification.
        cancelNotification(context, notificationId, "intent_tag_reminder");
    }

    public void cancelNotification(Context context, int notificationId, String tag) {

        // Injects again on every call.
        onContextReceived(context);

        final NotificationManager notificationManager;

        // Fall back to the system service when no injected manager is available.
        if (mNotificationManager == null || getNotificationManager() == null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            notificationManager = getNotificationManager();
        }
        // Does nothing when neither the injected manager nor the system service is available.
        if (notificationManager != null) {
            notificationManager
                    .cancel(tag, notificationId);
        }
    }

    protected void showNotification(Context context, String tag, int notificationId, Notification notification) {
        onContextReceived(context);
        // A null notification or a missing manager makes this a silent no-op.
        if (notification != null && getNotificationManager() != null) {
            getNotificationManager().notify(tag, notificationId, notification);
        }
    }

    protected NotificationManager getNotificationManager() {
        // Throws NullPointerException if called before injection has set mNotificationManager.
        return mNotificationManager.get();
    }

    /**
     * The application context must implement Injectator or the cast fails.
     */
    protected void onContextReceived(Context context) {
        ((Injectator) context.getApplicationContext()).inject(this);
    }

    protected void hideSmallIcon(Context context, Notification notification) {
        // Only from Lollipop up to, but not including, Nougat; other versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Looks up the platform's right_icon view id by name; 0 means it was not found.
            int rightIconId = context.getResources()
                    .getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

            // Hide the platform's right icon view in every notification layout.
            if (rightIconId != 0) {
                if (null != notification.contentView) {
                    // INVISIBLE hides the icon but keeps its layout space.
                    notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (null != notification.headsUpContentView) {
                    notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
                if (null != notification.bigContentView) {
                    notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reads the notification id stored as an extra in the given {@link Intent}.
     *
     * @param intent the {@link Intent} carrying the notification id extra.
     * @return the notification id associated with the {@link Intent} or <code>-1</code> if the
     * extra is missing.
     */
    public static int extractNotificationIdFromIntent(Intent intent) {
        return intent.getIntExtra("extra_notification_id", -1);
    }


}
