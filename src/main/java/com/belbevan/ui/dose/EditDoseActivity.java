/*
 * Screen for creating, editing or deleting a dose log. On done or delete it hands the edited log
 * to a background task that keeps same-day pending dose prescriptions in step. The task loads that
 * day's pending dose entries whose prescription names the log's medication and picks the one whose
 * timestamp is closest to when the dose happened. It marks that entry answered and taken, or
 * answered and not taken when the log was deleted locally. The database is written only when the
 * taken flag actually changes.
 */
package com.belbevan.ui.dose;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PendingPrescriptionDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.log.BaseEditLogActivity;
import com.belbevan.utils.OALogUtils;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EditDoseActivity extends BaseEditLogActivity<EditDoseFragment> {
    private static final String TAG = EditDoseActivity.class.getSimpleName();

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.DOSE_LOG;
    }

    @Override
    protected Fragment instantiateFragment() {
        return new EditDoseFragment();
    }

    @Override
    protected void onDone(OALog item) {
        // The cleanup task starts before super.onDone and runs on a background thread, so it works
        // from the editable item as it stands at this point. The positive dose message appears
        // only for new logs, never when editing.
        cleanPendingPrescriptions();
        if (!isEditMode()) {
            OALogUtils.showDosePositiveMessage(this);
        }
        super.onDone(item);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Log dose";
    }

    @Override
    protected void onDelete(OALog item) {
        // The deleted flag must be set before the cleanup starts, because the task reads it to
        // decide whether the matched pending prescription goes back to not taken.
        getEditableItem().setIsDeletedLocally(true);
        cleanPendingPrescriptions();
        super.onDelete(item);
    }

    private void cleanPendingPrescriptions() {
        new CleanPendingPrescriptionTask(this).execute(getEditableItem());
    }

    @SuppressWarnings("unused")
    public static class PendingPrescriptionsUpdateEvent {}

    /**
     * Keeps the application context rather than the activity, so the running task holds no
     * reference to the screen.
     */
    private static class CleanPendingPrescriptionTask extends AsyncTask<OALog, Void, Boolean> {

        private Context appContext;

        public CleanPendingPrescriptionTask(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(OALog... params) {
            OALog log = params[0];
            if (log != null && log.isDoseLog()) {
                List<PendingPrescription> potentialPendingPresc = findPotentialPendingPrescriptions(log);
                if (!potentialPendingPresc.isEmpty()) {
                    PendingPrescription closestPendingPrescription = findClosestPendingPrescription(potentialPendingPresc, log);
                    if (closestPendingPrescription != null) {
                        boolean updateDB = false;
                        // Writes only on a mismatch. A deleted log with a taken entry becomes not
                        // taken, and a live log with an untaken entry becomes taken. Any other
                        // pairing already agrees and leaves the database untouched.
                        if (log.getIsDeletedLocally() && closestPendingPrescription.getTaken()) {
                            updateDB = true;
                            flagAsNotTaken(closestPendingPrescription);
                        } else if(!log.getIsDeletedLocally() && !closestPendingPrescription.getTaken()) {
                            updateDB = true;
                            flagAsTaken(closestPendingPrescription);
                        }
                        if (updateDB) {
                            OAGreenDao.getDaoSession(appContext).insertOrReplace(closestPendingPrescription);
                        }
                    }
                }
            }
            return null;
        }

        private void flagAsNotTaken(PendingPrescription pendingPrescription) {
            pendingPrescription.setAnswered(true);
            pendingPrescription.setTaken(false);
        }

        private void flagAsTaken(PendingPrescription pendingPrescription) {
            pendingPrescription.setAnswered(true);
            pendingPrescription.setTaken(true);
        }

        /**
         * Scans linearly for the smallest absolute gap between the log's happenedAt and each
         * entry's timestamp. Ties keep the earlier entry, because only a strictly smaller gap
         * replaces the pick. Example: a log at 10:00 with entries at 08:00 (2 h) and 11:00 (1 h)
         * picks 11:00.
         */
        private PendingPrescription findClosestPendingPrescription(List<PendingPrescription> potentialPendingPresc, OALog log) {
            PendingPrescription bestCandidate; // the reference PendingPrescription
            if (potentialPendingPresc.isEmpty()) {
                bestCandidate = null;
            } else if (potentialPendingPresc.size() == 1) {
                bestCandidate = potentialPendingPresc.get(0);
            } else {
                bestCandidate = potentialPendingPresc.get(0);
                long bestCandidateDifference = calculateAbsoluteTimeDifference(bestCandidate, log);
                long currentDifference;
                for (int i = 1; i < potentialPendingPresc.size(); i++) {
                    currentDifference = calculateAbsoluteTimeDifference(potentialPendingPresc.get(i), log);
                    if (currentDifference < bestCandidateDifference) {
                        bestCandidate = potentialPendingPresc.get(i);
                        bestCandidateDifference = currentDifference;
                    }
                }
            }
            return bestCandidate;
        }

        private long calculateAbsoluteTimeDifference(PendingPrescription pendingPrescription,
                                                     OALog log) {
            return Math.abs(log.getHappenedAt() - pendingPrescription.getTimestamp());
        }

        @NonNull
        private List<PendingPrescription> findPotentialPendingPrescriptions(OALog log) {

            // The window is the calendar day of happenedAt in the default time zone, from midnight
            // to 23:59:59.999, so pending entries from other days never match.
            DateTime instant = new DateTime(log.getHappenedAt());
            long startOfDay = instant.withTimeAtStartOfDay().getMillis();
            long endOfDay = instant.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)
                                   .withMillisOfSecond(999).getMillis();

            List<PendingPrescription> pendingPrescriptionsFromDb = OAGreenDao.getDaoSession
                    (appContext)
                    .getPendingPrescriptionDao()
                    .queryBuilder()
                    .where(PendingPrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE),
                            PendingPrescriptionDao.Properties.Timestamp.between(startOfDay,
                                    endOfDay))
                    .build()
                    .forCurrentThread()
                    .listLazy();

            List<PendingPrescription> pendingPrescriptionsToReturn = new ArrayList<>();
            // The lazy list is closed in finally even if filtering throws, and matches are copied
            // into a plain ArrayList that stays usable after the close.
            try {
                String logMedication = log.getMedication();

                for (int i = 0; i < pendingPrescriptionsFromDb.size(); i++) {
                    Prescription currentPrescription = pendingPrescriptionsFromDb.get(i).getPrescription();
                    // Entries whose prescription is missing or has an empty medication are
                    // skipped. The rest must name exactly the log's medication.
                    if (currentPrescription != null &&
                             ! TextUtils.isEmpty(currentPrescription.getMedication()) &&
                             currentPrescription.getMedication().equals(logMedication)) {
                        pendingPrescriptionsToReturn.add(pendingPrescriptionsFromDb.get(i));
                    }
                }
            } finally {
                if (pendingPrescriptionsFromDb != null && pendingPrescriptionsFromDb instanceof
                        LazyList) {
                    ((LazyList) pendingPrescriptionsFromDb).close();
                }
            }
            return pendingPrescriptionsToReturn;
        }

    }

}
