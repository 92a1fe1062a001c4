/*
 * Acts as a landing screen that works through pending prescriptions of the exercise, pain, weight
 * and dose kinds, one at a time. A loader fills a queue of pending entries. Once the loader
 * delivers, the head of the queue is refreshed from the database and the screen that handles it is
 * started for a result. Each result removes the shown entry, and saves it as answered unless it
 * came from the dose screen. The next entry is then shown, until the queue is empty or an entry's
 * prescription is gone, and then the activity finishes. Entries of a type already shown in this
 * session are skipped, and the queue and current entry are kept across recreation through the
 * saved state.
 */
package com.belbevan.ui.notification_landing;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.common.OABaseActivity;
import com.belbevan.ui.exercise.ExerciseWeeklyReportActivity;
import com.belbevan.ui.experience.ExperienceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Displays a proxy activity for all pending prescriptions
 */
public class ProxyPendingPrescriptionsActivity extends OABaseActivity implements LoaderManager.LoaderCallbacks<LinkedList<PendingPrescription>> {

    private static final String TAG = ProxyPendingPrescriptionsActivity.class.getSimpleName();
    private static final String EXTRA_PENDING_LIST = "extra_pending_list";
    private static final String EXTRA_DISPLAYED_PENDING = "extra_displayed_pending";
    private static final String EXTRA_FROM_PROXY_ACTIVITY = "from_proxy_activity";
    private static final int DEFAULT_REQUEST_CODE = 1;
    private static final int DOSE_REQUEST_CODE = 2;
    private static final int PENDING_PRESCRIPTIONS_LOADER_ID = 5;
    /**
     * Types already displayed during this activity's life. It is not written to the saved state,
     * so it starts empty after recreation.
     */
    private Set<String> mPrescriptionTypesProcessed = new HashSet<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch records the visit, clears every notification and queries the
        // database. A recreated activity restores its queue and current entry instead and reloads
        // only when no queue was saved.
        if (savedInstanceState == null) {
            ExperienceUtils.onUserVisit(this);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            startLoader();
        } else {
            readArguments(savedInstanceState);
            if (mPendingPrescriptionsList == null) {
                startLoader();
            }
        }
    }

    /**
     * Restores the queue from its ArrayList copy. When no list was saved the field stays null,
     * which onCreate takes as the cue to reload.
     */
    private void readArguments(Bundle savedInstanceState) {
        ArrayList<PendingPrescription> list = savedInstanceState.getParcelableArrayList(EXTRA_PENDING_LIST);
        if (list != null){
            mPendingPrescriptionsList = new LinkedList<>(list);
        }
        mDisplayedPendingPrescription = savedInstanceState.getParcelable(EXTRA_DISPLAYED_PENDING);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The queue is copied into an ArrayList because that is the type the bundle stores. A null
        // queue is left out, so a restore reloads it.
        if (mPendingPrescriptionsList != null){
            outState.putParcelableArrayList(EXTRA_PENDING_LIST, new ArrayList<>(mPendingPrescriptionsList));
        }
        outState.putParcelable(EXTRA_DISPLAYED_PENDING, mDisplayedPendingPrescription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so any return from a launched screen counts as done. A
        // default-code return (1) marks the entry answered and saves it, while a dose-code return
        // (2) only drops it from the queue.
        if (requestCode == DOSE_REQUEST_CODE || requestCode == DEFAULT_REQUEST_CODE) {
            onUserAnswered(requestCode == DEFAULT_REQUEST_CODE);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops the current entry and shows the next one, finishing when nothing is left or the next
     * entry can't be shown.
     */
    protected void onUserAnswered(boolean answered) {
        flagPendingPrescriptionAsCompleted(answered);
        if (!showNextPendingPrescription()) {
            finish();
        }
    }

    /**
     * Restarting rather than initialising makes the loader run a fresh query even if one with this
     * id already exists. Results arrive in onLoadFinished.
     */
    protected void startLoader() {
        getSupportLoaderManager().restartLoader(PENDING_PRESCRIPTIONS_LOADER_ID, null, this);
    }

    /**
     * The entry leaves the in-memory queue either way, but only an answered one is written back to
     * the database with its flag set.
     */
    private void flagPendingPrescriptionAsCompleted(boolean answered) {
        if (mDisplayedPendingPrescription != null) {
            mPendingPrescriptionsList.remove(mDisplayedPendingPrescription);
            if (answered){
                mDisplayedPendingPrescription.setAnswered(true);
                OAGreenDao.getDaoSession(this).insertOrReplace(mDisplayedPendingPrescription);
            }
        }
    }

    /**
     * Returns false when the caller should finish, and true when an entry was started or skipped.
     * Refresh reloads the head entry from the database so its answered flag and prescription link
     * are current. Skipping recurses through onUserAnswered: with a queue of pain A, pain B and
     * dose C, A is started; on its return B is removed as a repeated type and C is started.
     */
    private boolean showNextPendingPrescription() {
        if (mPendingPrescriptionsList == null || mPendingPrescriptionsList.isEmpty()) {
            // No more notifications, stop
            return false;
        }
        mDisplayedPendingPrescription = mPendingPrescriptionsList.getFirst();
        OAGreenDao.getDaoSession(this).refresh(mDisplayedPendingPrescription);
        if (mDisplayedPendingPrescription.getPrescription() == null) {
            // Prescription no longer exists, stop
            return false;
        }
        if(mDisplayedPendingPrescription.getAnswered() || mPrescriptionTypesProcessed.contains(mDisplayedPendingPrescription.getType())){
            // Not displaying same type twice.
            onUserAnswered(false);
        } else {
            mPrescriptionTypesProcessed.add(mDisplayedPendingPrescription.getType());
            Intent intentToStart = ProxyIntentFactory.getIntentToStartFromPrescription(this, mDisplayedPendingPrescription.getPrescription());
            startActivityForResult(intentToStart, ProxyIntentFactory.getRequestCodeFromIntent(intentToStart));
        }
        return true;
    }


    /**
     * Entry whose screen is currently open. It stays at the head of the queue until its result
     * comes back.
     */
    PendingPrescription mDisplayedPendingPrescription;
    /**
     * Queue of entries still to show, null until the loader delivers or the saved state restores
     * it.
     */
    LinkedList<PendingPrescription> mPendingPrescriptionsList;

    private void onPendingPrescriptionsLoaded(LinkedList<PendingPrescription> pendingPrescriptions) {
        mPendingPrescriptionsList = pendingPrescriptions;
        // Posting defers showing the first entry until the loader callback has returned, so
        // starting a screen or finishing does not run inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!showNextPendingPrescription()) {
                    finish();
                }
            }
        });
    }

    /**
     * Only the pending prescriptions id gets a loader, and any other id yields null.
     */
    @Override
    public Loader<LinkedList<PendingPrescription>> onCreateLoader(int id, Bundle bundle) {
        Loader<LinkedList<PendingPrescription>> pendingPrescriptionsLoader = null;
        switch (id) {
            case PENDING_PRESCRIPTIONS_LOADER_ID:
                pendingPrescriptionsLoader = new ProxyPendingPrescriptionsLoader(this);
                break;
        }
        return pendingPrescriptionsLoader;
    }

    @Override
    public void onLoadFinished(Loader<LinkedList<PendingPrescription>> linkedListLoader, LinkedList<PendingPrescription> pendingPrescriptions) {
        onPendingPrescriptionsLoaded(pendingPrescriptions);
    }

    @Override
    public void onLoaderReset(Loader<LinkedList<PendingPrescription>> linkedListLoader) {
    }

    /**
     * Maps a prescription to the screen that handles it and marks the intent as launched from this
     * proxy. Kinds are checked in the order pain, exercise, weight, dose, so the first match wins.
     * A null prescription, or one of none of these kinds, gives a null intent.
     */
    private static class ProxyIntentFactory {

        public static Intent getIntentToStartFromPrescription(Context context, Prescription prescription) {
            Intent result = null;
            if (prescription != null) {
                Class classToStart = null;
                if (prescription.isPainPrescription()) {
                    classToStart = BodyActivity.class;
                } else if (prescription.isExercisePrescription()) {
                    classToStart = ExerciseWeeklyReportActivity.class;
                } else if (prescription.isWeightPrescription()) {
                    classToStart = WeightPendingPrescriptionsActivity.class;
                } else if (prescription.isDosePrescription()) {
                    classToStart = DosePendingPrescriptionsActivity.class;
                }
                if (classToStart != null) {
                    result = new Intent(context, classToStart);
                    result.putExtra(EXTRA_FROM_PROXY_ACTIVITY, true);
                }
            }
            return result;
        }

        /**
         * Chooses the request code by the target class name: the dose screen gets 2 and every
         * other screen gets 1, which onActivityResult turns into not answered or answered.
         */
        public static int getRequestCodeFromIntent(Intent intentToStart) {
            return intentToStart.getComponent().getClassName().equals(DosePendingPrescriptionsActivity.class.getName()) ? DOSE_REQUEST_CODE : DEFAULT_REQUEST_CODE;
        }
    }

    /**
     * Analytics are switched off for this pass-through screen, so no screen name is given.
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "";
    }

    @Override
    protected boolean analyticsEnabledForActivity() {
        return false;
    }
}
