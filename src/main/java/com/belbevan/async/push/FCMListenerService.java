/*
 * Receives Firebase data messages for the signed-in account and reacts to them. onMessageReceived
 * copies the payload into a GcmInfo, drops messages addressed to another username, and dispatches
 * on the category to a handler. Handlers mostly act only when the server timestamp is newer than
 * the last sync: they queue background requests on a lazily started SpiceManager and notify about
 * changes made by other users. After a handled message the last-sync value is touched and unread
 * items are recounted. The SpiceManager is asked to stop after every message and again on destroy.
 */
package com.belbevan.async.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belbevan.R;
import com.belbevan.async.alarms.ReminderNotificationDisplayer;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.activity.SynchronizationRequest;
import com.belbevan.async.spice.requests.local_event_notifications.CalculateNewEventsRequest;
import com.belbevan.async.spice.requests.logout.LogOutRequest;
import com.belbevan.async.spice.requests.people.FollowedRequest;
import com.belbevan.async.spice.requests.people.FollowersRequest;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.DeletedPrescriptionList;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.reminder.PrescriptionAnimationManager;
import com.belbevan.model.user.BaseUser;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.medication.MedicationListFragment;
import com.belbevan.ui.people.message.ConversationActivity;
import com.belbevan.ui.settings.SettingsActivity;
import com.belbevan.ui.therapy.TherapyListFragment;
import com.octo.android.robospice.SpiceManager;
import com.squareup.picasso.Picasso;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class FCMListenerService extends FirebaseMessagingService {

    @Inject Lazy<SpiceManager> mSpiceManager;
    @Inject Lazy<NotificationManager> mNotificationManager;


    @Override
    public void onCreate() {
        // Fields are injected after super.onCreate and before any message arrives. mSpiceManager
        // and mNotificationManager stay null until then.
        super.onCreate();
        ((Injectator) getApplication()).inject(this);
    }

    @Override
    public void onDestroy() {
        stopSpiceManager();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is copied into a Bundle because GcmInfo reads each field as a Bundle string
        // value.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            String key = entry.getKey();
            bundle.putString(key, entry.getValue());
        }

        GcmInfo gcmInfo = new GcmInfo(bundle);
        // Messages for a username other than the stored one are ignored, but the SpiceManager stop
        // below still runs.
        if (isForThisAccount(gcmInfo)) {
            try {
                // A category without a case here still reaches the last-sync touch and the unread
                // count below.
                Activity.CATEGORY category = gcmInfo.getCategoryAsEnum();
                switch (category) {
                    case PRESCRIPTION:
                        onPrescriptionChanged(gcmInfo);
                        break;
                    case HEALTH_LOG:
                        onLogChanged(gcmInfo);
                        break;
                    case RELATIONSHIP:
                        onContactsChanged(gcmInfo);
                        break;
                    case MESSAGE:
                        onMessagesChanged(gcmInfo);
                        break;
                    case ACCOUNT:
                        onAccountChanged(gcmInfo);
                        break;
                }
                // These run only after the handler returns normally. An IllegalArgumentException
                // from the handling skips both calls and is only printed.
                updateLastSyncKey();
                calculateUnreadItems();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        // The stop is requested after every message, handled or not. getSpiceManager starts the
        // manager again for the next message that needs it.
        stopSpiceManager();
    }

    private void calculateUnreadItems() {
        // The request is queued with no listener, so its outcome is not observed here; the same
        // holds for every execute call in this class.
        getSpiceManager().execute(new CalculateNewEventsRequest(), null);
    }


    public boolean isForThisAccount(GcmInfo gcmInfo) {
        // String.equals returns false for null, so a push without a username field never matches.
        return SignInPreferences.getUsername(this).equals(gcmInfo.username);
    }

    private void onAccountChanged(GcmInfo gcmInfo) {
        // Deletion and logout both sign out at once, without the timestamp check that gates the
        // synchronization branch.
        if (gcmInfo.isDelete()) {
            getSpiceManager().execute(new LogOutRequest(), null);
        } else if (gcmInfo.isLogout()) {
            getSpiceManager().execute(new LogOutRequest(), null);
        } else if (shouldRefreshItems(gcmInfo.timestamp)) {
            getSpiceManager().execute(new SynchronizationRequest(), null);
        }
    }

    private void onPrescriptionChanged(GcmInfo gcmInfo) {
        // Timestamps older than or equal to the last sync are ignored entirely: no animation, no
        // notification and no synchronization.
        if (shouldRefreshItems(gcmInfo.timestamp)) {
            // The user's own changes still synchronize but get no animation flag and no
            // notification.
            if (!gcmInfo.isOwnAction()) {
                if (gcmInfo.isCreate()) {
                    PrescriptionAnimationManager.newPrescription(this, gcmInfo.target_id);
                } else if (gcmInfo.isUpdate()) {
                    PrescriptionAnimationManager.updatedPrescription(this, gcmInfo.target_id);
                }
                showPrescriptionNotification(gcmInfo);
            }
            getSpiceManager().execute(new SynchronizationRequest(), null);
        }
    }

    private void showPrescriptionNotification(GcmInfo gcmInfo) {
        int notificationId = getNotificationId(gcmInfo);
        Intent intent = new Intent(this, HealthPlanActivity.class);
        // Dose prescriptions open the first tab, and every other target type, including a missing
        // one, opens the second. For example, a therapy prescription gives pageIndex 1.
        int pageIndex = (gcmInfo.target_type != null && gcmInfo.target_type.equals(Activity.TARGET_TYPE.DOSE_PRESCRIPTION.toString()))
                ? 0
                : 1;

        intent.putExtra("extra_initial_tab", pageIndex);
        // Deleted names are recorded before the notification is built, while the local
        // prescription row can still be loaded.
        if (gcmInfo.isDelete()) {
            notifyPrescriptionsDeleted(gcmInfo);
        }

        //Prevent any other intents from being associated with this notificationId
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns the existing PendingIntent for this request code and intent, or
        // null. Cancelling it and then creating a new one with FLAG_CANCEL_CURRENT makes the new
        // extras take effect.
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
        pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        showNotification(R.string.prescription_notification_title,
                R.string.prescription_notification_content,
                pendingIntent, notificationId, gcmInfo);

    }

    private void notifyPrescriptionsDeleted(GcmInfo gcmInfo) {
        // Without a local row nothing is recorded, because the displayed name comes from that row.
        Prescription deletedPrescription = loadPrescriptionFromGcmInfo(gcmInfo);
        if (deletedPrescription != null) {
            DeletedPrescriptionList deletedPrescriptionList = null;
            // Each target type has its own sticky list. An existing sticky list is reused, so
            // names pile up across several deletions; any other target type records nothing.
            if (gcmInfo.target_type != null && gcmInfo.target_type.equals(Activity.TARGET_TYPE.DOSE_PRESCRIPTION.toString())) {
                deletedPrescriptionList = EventBus.getDefault().getStickyEvent(MedicationListFragment.DeletedMedicationsList.class);
                if (deletedPrescriptionList == null) {
                    deletedPrescriptionList = new MedicationListFragment.DeletedMedicationsList();
                }
            } else if (gcmInfo.target_type != null && gcmInfo.target_type.equals(Activity.TARGET_TYPE.THERAPY_PRESCRIPTION.toString())) {
                deletedPrescriptionList = EventBus.getDefault().getStickyEvent(TherapyListFragment.DeletedTherapiesList.class);
                if (deletedPrescriptionList == null) {
                    deletedPrescriptionList = new TherapyListFragment.DeletedTherapiesList();
                }
            }
            if (deletedPrescriptionList != null) {
                deletedPrescriptionList.addDeletedPrescription(deletedPrescription.getHumanName(this));
                // Posting sticky replaces the stored event of this class, so a fragment that
                // registers later still receives the whole list.
                EventBus.getDefault().postSticky(deletedPrescriptionList);
            }
        }
    }

    private Prescription loadPrescriptionFromGcmInfo(GcmInfo gcmInfo) {
        // Matches target_id against PlatformId and returns null when no row matches. target_id is
        // -1 when the payload lacked it.
        return OAGreenDao.getDaoSession(this).getPrescriptionDao()
                .queryBuilder()
                .where(PrescriptionDao.Properties.PlatformId.eq(gcmInfo.target_id))
                .build().forCurrentThread().unique();
    }

    private void onLogChanged(GcmInfo gcmInfo) {
        if (shouldRefreshItems(gcmInfo.timestamp)) {
            getSpiceManager().execute(new SynchronizationRequest(), null);
        }
    }

    private void onContactsChanged(GcmInfo gcmInfo) {
        // Only a removal made by another user takes the local path. Own removals, and every create
        // or update, synchronize the contact lists instead.
        if (gcmInfo.isOwnAction() || !gcmInfo.isDelete()) {
            if (shouldRefreshItems(gcmInfo.timestamp)) {
                refreshFollowers();
                refreshFolloweds();
                getSpiceManager().execute(new SynchronizationRequest(), null);
            }
        } else {
            onContactRemovedFromTeam(gcmInfo);
        }
        // Notifies for any change made by another user, whether or not the timestamp passed the
        // refresh check.
        if (!gcmInfo.isOwnAction()) {
            showPeopleNotification(gcmInfo);
        }
    }

    private void onContactRemovedFromTeam(GcmInfo gcmInfo) {
        Contact localContact = OAGreenDao.getDaoSession(this).getContactDao().load(gcmInfo.actor);
        // Skipping contacts already at NONE keeps repeated removal pushes from rewriting the row
        // and posting the event again.
        if (localContact != null && localContact.getMyStatusEnumValue() != Contact.STATUS.NONE) {
            localContact.setMystatus(Contact.STATUS.NONE);
            // Stores the push timestamp, which GcmInfo has already converted to milliseconds.
            localContact.setTimestamp(gcmInfo.timestamp);
            OAGreenDao.getDaoSession(this).getContactDao().insertOrReplace(localContact);
            EventBus.getDefault().post("event_contact_updated");
        }
    }


    private void refreshFollowers() {
        getSpiceManager().execute(new FollowersRequest(), null);
    }

    private void refreshFolloweds() {
        getSpiceManager().execute(new FollowedRequest(), null);
    }


    private void onMessagesChanged(GcmInfo gcmInfo) {
        if (shouldRefreshItems(gcmInfo.timestamp)) {
            // Only new messages from someone else trigger a notification. Edits, deletions and own
            // messages just synchronize.
            if (gcmInfo.isCreate() && !gcmInfo.isOwnAction()) {
                sendMessageNotification(gcmInfo);
            }
            getSpiceManager().execute(new SynchronizationRequest(), null);
        }
    }

    private void showPeopleNotification(GcmInfo gcmInfo) {
        int notificationId = getNotificationId(gcmInfo);
        Intent intent = new Intent(this, PeopleActivity.class);
        // Opens the second tab of PeopleActivity. FLAG_ONE_SHOT lets the PendingIntent be used
        // only once.
        intent.putExtra("extra_initial_tab", 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        showNotification(R.string.people_notification_title,
                R.string.people_notification_content,
                pendingIntent, notificationId, gcmInfo);
    }

    private void sendMessageNotification(GcmInfo gcmInfo) {
        PendingIntent pendingIntent;
        // Checked before the caller queues the synchronization request, so it reflects the
        // messages stored at that moment.
        boolean unreadMessagesExistFromOtherActors = checkIfUnreadMessagesFromOtherActors(gcmInfo.actor);
        int notificationId = getNotificationId(gcmInfo);

        // Unread messages from senders other than this actor mean several conversations are
        // waiting, so the notification opens the message list tab instead of a single
        // conversation.
        if (unreadMessagesExistFromOtherActors) {
            Intent intent = new Intent(this, PeopleActivity.class)
                    .putExtra("extra_initial_tab", 0);
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(this, ConversationActivity.class)
                    .putExtra("extra_interlocutor", gcmInfo.actor);
            // The back stack is built from ConversationActivity's declared parent. That parent's
            // intent at index 0 gets tab 0, the same tab the several-senders case opens.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(ConversationActivity.class);
            stackBuilder.editIntentAt(0).putExtra("extra_initial_tab", 0);
            stackBuilder.addNextIntent(intent);
            pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (pendingIntent != null) {
            showNotification(R.string.message_notification_title,
                    unreadMessagesExistFromOtherActors
                            ? R.string.message_notification_content_multi
                            : R.string.message_notification_content_single,
                    pendingIntent, notificationId, gcmInfo);
        }
    }

    private boolean checkIfUnreadMessagesFromOtherActors(String interlocutor) {
        // Counts unread rows sent neither by the signed-in user nor by the current sender. For
        // example, if the only unread messages come from this sender, the count is 0 and the
        // result is false.
        long unreadMessages = OAGreenDao.getDaoSession(this).getMessageDao()
                .queryBuilder()
                .where(
                        MessageDao.Properties.Read.eq(false),
                        MessageDao.Properties.From.notEq(SignInPreferences.getUsername(this)),
                        MessageDao.Properties.From.notEq(interlocutor)
                )
                .buildCount().forCurrentThread().count();
        return unreadMessages > 0;
    }

    protected void updateLastSyncKey() {
        SynchronizationService.touchLastSync(this);
    }

    protected boolean shouldRefreshItems(long serverTimestamp) {
        long lastSync = SynchronizationService.getLastSync(this);
        // Only strictly newer timestamps pass: a push whose timestamp equals the last sync is
        // skipped, and a missing timestamp (0) is skipped whenever the last sync is zero or more.
        return lastSync < serverTimestamp;
    }

    protected SpiceManager getSpiceManager() {
        // The double-checked start runs under the manager's own monitor, so concurrent callers
        // start it only once. The first get() on the Lazy creates the instance.
        if (!mSpiceManager.get().isStarted()) {
            synchronized (mSpiceManager.get()) {
                if (!mSpiceManager.get().isStarted()) {
                    mSpiceManager.get().start(this);
                }
            }
        }
        return mSpiceManager.get();
    }

    protected void stopSpiceManager() {
        // The null check covers destruction before onCreate injected the fields. Calling get()
        // here creates the manager even if no message needed it, and shouldStop is requested only
        // for a started manager.
        if (mSpiceManager != null && mSpiceManager.get().isStarted()) {
            synchronized (mSpiceManager.get()) {
                if (mSpiceManager.get().isStarted()) {
                	mSpiceManager.get().shouldStop();
                }
            }
        }
    }

    protected NotificationManager getNotificationManager() {
        return mNotificationManager.get();
    }

    private int getNotificationId(GcmInfo gcmInfo) {
        // The category ordinal is the id, so each category keeps at most one visible notification
        // and a new one replaces it. An unparsed category falls back to 0, which it shares with
        // the first enum constant.
        Activity.CATEGORY category = gcmInfo.getCategoryAsEnum();
        if (category != null) {
            return category.ordinal();
        }
        return 0;
    }

    protected void showNotification(int titleResId, int messageResId, PendingIntent pendingIntent, int notificationId, GcmInfo gcmInfo) {
        showNotification(getString(titleResId), getString(messageResId), pendingIntent, notificationId, gcmInfo);
    }

    private void showNotification(String title, String msg, PendingIntent intent, int notificationId, GcmInfo gcmInfo) {
        // Nothing is shown while reminders are switched off in settings, though the callers'
        // PendingIntents have already been created.
        if (SettingsActivity.areRemindersActive(this)) {
            Notification notification;
            // This call may block on a network download before the builder is set up.
            Bitmap largeIcon = loadAvatarIfNeeded(gcmInfo);
            NotificationCompat.Builder notificationBuilder = ReminderNotificationDisplayer.baseReminderBuilder(this)
                    .setColor(getResources().getColor(R.color.color_primary))
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setContentIntent(intent)
                    .setAutoCancel(true);
            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(getCircleBitmap(largeIcon));
            }
            // setCategory is applied only from Lollipop on, matching the TargetApi of
            // getNotificationCategory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String category = getNotificationCategory(gcmInfo);
                if (!TextUtils.isEmpty(category)) {
                    notificationBuilder.setCategory(category);
                }
            }

            notification = notificationBuilder.build();
            getNotificationManager().notify(notificationId, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getNotificationCategory(GcmInfo gcmInfo) {
        // MESSAGE maps to the message category, and RELATIONSHIP and PRESCRIPTION map to the
        // social one. Any other category, or none, returns null and leaves the notification
        // without a category.
        if (gcmInfo != null && !TextUtils.isEmpty(gcmInfo.category)) {
            Activity.CATEGORY category = gcmInfo.getCategoryAsEnum();
            switch (category) {
                case MESSAGE:
                    return Notification.CATEGORY_MESSAGE;
                case RELATIONSHIP:
                case PRESCRIPTION:
                    return Notification.CATEGORY_SOCIAL;
                default:
                    break;
            }
        }
        return null;
    }

    private Bitmap loadAvatarIfNeeded(GcmInfo gcmInfo) {
        if (gcmInfo != null && !TextUtils.isEmpty(gcmInfo.actor)) {
            final BaseUser baseUser = BaseUser.loadFromDB(this, gcmInfo.actor);
            // Runs only when the user exists locally with a non-empty thumbnail URL. Picasso's
            // get() downloads synchronously, and a height of 0 keeps the aspect ratio at 40dp
            // wide, for example 80 pixels at a density of 2. Any failure yields null.
            if (baseUser != null && !TextUtils.isEmpty(baseUser.getThumbUrl(this))) {
                try {
                    int largeIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            40,
                            getResources().getDisplayMetrics());
                    return Picasso.with(this).load(baseUser.getAvatarUrl(this)).resize(largeIconWidth, 0).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // An opaque oval fills the bitmap, and SRC_IN then keeps source pixels only inside it. The
        // result is a circle for square input and an ellipse otherwise; the red color only
        // supplies the alpha mask.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled, so callers must not use it afterwards.
        bitmap.recycle();
        return output;
    }
}
