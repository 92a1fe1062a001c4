/*
 * Runs one background synchronization pass for each intent it receives. When the network is up and
 * an auth token exists, it queues an upload request for every local log, prescription and account,
 * and for the user's own messages, whose upload status is not 5. It then queues a
 * SynchronizationRequest and catalog fetches, checks the GCM registration, stores the last-sync
 * time and sends the exercise assistant a sync command. Without network it instead enables
 * listening in NetworkChangeReceiver. Every request goes through the injected SpiceManager, which
 * getSpiceManager starts lazily and which is asked to stop at the end of each pass and in
 * onDestroy.
 */
package com.belbevan.async.synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.sensors.ExerciseAssistantService;
import com.belbevan.async.sensors.SensorsSupport;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.async.spice.requests.account.UpdateAccountRequest;
import com.belbevan.async.spice.requests.activity.SynchronizationRequest;
import com.belbevan.async.spice.requests.catalog.GetBodyPartsRequest;
import com.belbevan.async.spice.requests.catalog.GetMedicationsRequest;
import com.belbevan.async.spice.requests.catalog.GetTherapiesRequest;
import com.belbevan.async.spice.requests.common.AbstractSynchronizableRequest;
import com.belbevan.async.spice.requests.message.CreateMessageRequest;
import com.belbevan.async.spice.requests.message.DeleteMessageRequest;
import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.async.spice.requests.prescription.DeletePrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.PrescriptionRequestFactory;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.AccountDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.medications.MedicationManager;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.PushGcmSupport;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.List;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.mivonex.scheduler.model.Injectator;

public class SynchronizationService extends IntentService {
    @Inject
    SpiceManager mSpiceManager;

    @Inject
    SensorsSupport mSensors;

    @Inject
    Connectivity mConnectivity;

    public SynchronizationService() {
        super(SynchronizationService.class.getSimpleName());
    }

    /**
     * Stores the current wall-clock milliseconds under last_sync_time; syncMustBeTriggered
     * compares against this value.
     */
    public static void touchLastSync(Context context) {
        OAPreferences.getPrefsEditor(context).putLong("last_sync_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 when no sync has been recorded, and syncMustBeTriggered treats 0 as a sync that is
     * due at once.
     */
    public static long getLastSync(Context context) {
        return OAPreferences.getPrefs(context).getLong("last_sync_time", 0);
    }

    public static int hoursThresholdSync() {
        return 3;
    }

    /**
     * True when no time is stored or when the stored time minus 1 ms is before now minus three
     * hours. Example: after a sync at 09:00 it is true at 12:00, because 08:59:59.999 is before
     * 09:00, but false at 11:59, so a gap of exactly three hours already counts as due.
     */
    public static boolean syncMustBeTriggered(Context context) {
        long lastSync = getLastSync(context);
        int hours = hoursThresholdSync();

        return (lastSync == 0) || (new DateTime(lastSync - 1)).isBefore(DateTime.now().minusHours(hours));
    }

    @Override
    public void onCreate() {
        // Injection through the application's Injectator follows super.onCreate, so the three
        // fields are set before onHandleIntent reads them.
        super.onCreate();

        ((Injectator) getApplication()).inject(this);
        JodaTimeAndroid.init(this);
    }

    @Override
    public void onDestroy() {
        // Asks the spice manager to stop before the parent service tears down.
        stopSpiceManager();
        super.onDestroy();
    }

    /**
     * Starts the manager, bound to this service, on first use, so a pass after stopSpiceManager
     * starts it again as soon as it queues a request.
     */
    protected SpiceManager getSpiceManager() {
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(this);
        }

        return mSpiceManager;
    }

    protected void stopSpiceManager() {
        // shouldStop is only called on a started manager, and the null check covers a service
        // destroyed before injection filled the field.
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The sign-in check runs only when the network is available, and without an auth token
        // nothing is queued.
        if (networkEnabled()) {
            if (isLogged()) {
                createRequestsToUploadUnsynchronizedRecords();
                // execute gets a null listener here and throughout the class, so request results
                // are never observed by this service.
                getSpiceManager().execute(new SynchronizationRequest(), null);
                fetchCatalogs();
                refreshGcmSubscription();
                // The sync time is stored after refreshGcmSubscription, because that method reads
                // the previous time through syncMustBeTriggered to pick the registration call.
                touchLastSync();
                refreshActivity();
            }
        } else {
            subscribeForNetworkActive();
        }

        // Pressure logging is checked whatever the network or sign-in state, but only from 06:00
        // on, since getHourOfDay must exceed 5.
        if (DateTime.now().getHourOfDay() > 5) {
            logPressureIfNeeded();
        }

        // The manager is told to stop before the wakeful intent is released, which ends the pass.
        stopSpiceManager();
        SynchronizationBroadcastReceiveir.completeWakefulIntent(intent);
    }

    protected void refreshGcmSubscription() {
        // Uses registerIfSupported when a sync is due by the three-hour rule, and registerIfNeeded
        // otherwise.
        if (SynchronizationService.syncMustBeTriggered(getApplicationContext())) {
            PushGcmSupport.registerIfSupported(getSpiceManager(), this);
        } else {
            PushGcmSupport.registerIfNeeded(getSpiceManager(), this);
        }
    }

    protected boolean networkEnabled() {
        return mConnectivity.isNetworkAvailable(getApplicationContext());
    }

    protected boolean isLogged() {
        return SignInPreferences.hasAuthToken(getApplication());
    }

    protected void subscribeForNetworkActive() {
        NetworkChangeReceiver.enableListening(getApplicationContext(), true);
    }

    protected void touchLastSync() {
        touchLastSync(getApplicationContext());
    }

    /**
     * Therapies are requested on every pass, body parts only while the local body-part table is
     * empty, and medications only when MedicationManager says so.
     */
    private void fetchCatalogs() {
        getSpiceManager().execute(new GetTherapiesRequest(), null);
        if (OAGreenDao.getDaoSession(this).getBodyPartDao().count() == 0) {
            getSpiceManager().execute(new GetBodyPartsRequest(), null);
        }
        if (MedicationManager.shouldFetchMedications(this)) {
            getSpiceManager().execute(new GetMedicationsRequest(), null);
        }
    }

    protected void refreshActivity() {
        ExerciseAssistantService.sendSynchronizationCommand(getApplicationContext());
    }

    private void logPressureIfNeeded() {
        if (getSensors().isLogPressureNeeded()) {
            getSensors().logPressure(getSpiceManager());
        }
    }

    public void createRequestsToUploadUnsynchronizedRecords() {
        // Scans logs, prescriptions and accounts in that order, then messages; the counts that
        // syncNonSynchronizedItems returns are ignored here.
        DaoSession daoSession = OAGreenDao.getDaoSession(this);
        syncNonSynchronizedItems(daoSession.getOALogDao(), OALogDao.Properties.UploadStatus);
        syncNonSynchronizedItems(daoSession.getPrescriptionDao(), PrescriptionDao.Properties.UploadStatus);
        syncNonSynchronizedItems(daoSession.getAccountDao(), AccountDao.Properties.UploadStatus);
        syncNonSynchronizedMessages();
    }

    private void syncNonSynchronizedMessages() {
        String username = SignInPreferences.getUsername(this);
        // A null or empty username skips messages entirely; otherwise only messages whose From
        // equals that name and whose status is not 5 are uploaded.
        if (!TextUtils.isEmpty(username)) {
            MessageDao messageDao = OAGreenDao.getDaoSession(this).getMessageDao();
            List<Message> itemsToSync = messageDao.queryBuilder().where(MessageDao.Properties.UploadStatus.notEq(5), MessageDao.Properties.From.eq(username)).build().forCurrentThread().list();
            uploadItems(itemsToSync);
        }
    }

    // uploads every record whose upload status is not 5
    protected int syncNonSynchronizedItems(AbstractDao<? extends OASynchronizable, ?> dao, Property uploadStatusProperty) {
        // forCurrentThread binds the query to the calling worker thread, and list loads every
        // matching row at once.
        List<? extends OASynchronizable> itemsToSync = dao.queryBuilder().where(uploadStatusProperty.notEq(5))
                .build()
                .forCurrentThread()
                .list();

        uploadItems(itemsToSync);
        // The count is of matched records and can exceed the requests queued, because the factory
        // may return null.
        return itemsToSync.size();
    }

    private void uploadItems(List<? extends OASynchronizable> itemsToSync) {
        for (OASynchronizable item : itemsToSync) {
            BaseRetrofitRequest baseRetrofitRequest = OARequestFactory.getRequestInstance(item);
            // A null request, as for a locally deleted account or an unmatched type, is skipped
            // without changing the record.
            if (baseRetrofitRequest != null) {
                getSpiceManager().execute(baseRetrofitRequest, null);
            }
        }
    }

    public SensorsSupport getSensors() {
        // When mSensors is still null the whole service is injected again, so the value returned
        // comes from injection.
        if (mSensors == null) {
            ((Injectator) getApplication()).inject(this);
        }

        return mSensors;
    }

    /**
     * Chooses a request from the record's concrete type and its deleted-locally flag. Deleted
     * logs, prescriptions and messages get delete requests, and the rest get add-or-edit, create
     * or account update requests. A deleted account or any other type yields null.
     */
    static class OARequestFactory {
        static BaseRetrofitRequest getRequestInstance(OASynchronizable synchronizableItem) {
            AbstractSynchronizableRequest result = null;

            if (synchronizableItem instanceof OALog) {
                if (synchronizableItem.getIsDeletedLocally()) {
                    result = LogRequestFactory.deleteRequestForLog((OALog) synchronizableItem);
                } else {
                    result = LogRequestFactory.addEditRequestForLog((OALog) synchronizableItem);
                }
            } else if (synchronizableItem instanceof Prescription) {
                if (synchronizableItem.getIsDeletedLocally()) {
                    result = new DeletePrescriptionRequest(((Prescription) synchronizableItem));
                } else {
                    result = PrescriptionRequestFactory.createAddEditRequest((Prescription) synchronizableItem);
                }
            } else if (synchronizableItem instanceof Account) {
                if (synchronizableItem.getIsDeletedLocally()) {
                    // locally deleted accounts produce no request
                } else {
                    result = new UpdateAccountRequest((Account) synchronizableItem);
                }
            } else if (synchronizableItem instanceof Message) {
                if (synchronizableItem.getIsDeletedLocally()) {
                    result = new DeleteMessageRequest((Message) synchronizableItem);
                } else {
                    result = new CreateMessageRequest((Message) synchronizableItem);
                }
            }

            return result;
        }
    }
}
