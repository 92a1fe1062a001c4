/*
 * Background service that, when the device locale changes, clears the stored medications and asks
 * the server for them again. Each intent first injects and starts the SpiceManager, then checks
 * the action. At the end it releases the wake lock held by the receiver that started it. onDestroy
 * stops the manager if it is still running.
 */
package com.belbevan.async.medications;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.belbevan.async.spice.requests.catalog.GetMedicationsRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.medications.MedicationManager;
import com.octo.android.robospice.SpiceManager;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class LocaleWakefulService extends IntentService {

    @Inject SpiceManager mSpiceManager;

    public LocaleWakefulService() {
        super(LocaleWakefulService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        startSpiceManager();

        if (intent != null && !TextUtils.isEmpty(intent.getAction()) &&
                intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            // Both the delete and the fetch are skipped when MedicationManager reports that no
            // fetch is needed.
            if (MedicationManager.shouldFetchMedications(this)) {
                OAGreenDao.getDaoSession(getApplication()).getMedicationDao().deleteAll();
                // With a null listener, the request's result is not reported back to this service.
                mSpiceManager.execute(new GetMedicationsRequest(), null);
            }
        }
        // This runs for every intent, whatever its action, so the wake lock is not left held.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSpiceManager stays null if the service is destroyed before any intent injected it.
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    private void startSpiceManager() {

        ((Injectator)getApplicationContext()).inject(this);

        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(this);
        }
    }

}
