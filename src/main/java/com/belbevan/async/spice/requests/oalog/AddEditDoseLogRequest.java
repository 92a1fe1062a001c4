/*
 * Saves a dose log and then keeps planned doses in line with it. After the inherited save and
 * upload complete, the local planned dose for the log's medication and time is updated from the
 * log. When the network is available and the upload finished, planned doses from the start of the
 * log's day to the end of the third day after it are fetched from the server in the foreground.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.planned_dose.PlannedDoseManager;

import org.joda.time.DateTime;

public class AddEditDoseLogRequest extends AddEditLogRequest {
    public AddEditDoseLogRequest(OALog log) {
        super(log);
        // Checked after the superclass has already set the item, so a non-dose log throws only
        // once construction has begun.
        if (!log.isDoseLog()) {
            throw new IllegalArgumentException("Log must be a dose");
        }
    }

    @Override
    protected void onTaskCompleted() {
        // The base completion runs first, so the log's upload state is known before the checks
        // below.
        super.onTaskCompleted();
        if (getSynchronizableItem().isDoseLog()) {
            updateLocalPlannedDoses();

            //Run a sync operation
            if (isNetworkAvailable() && getSynchronizableItem().isUploadCompleted()) {
                fetchRemotePlannedDoses();
            }
        }
    }

    private void fetchRemotePlannedDoses() {
        // Uses the current time's zone but the log's instant, so day bounds follow the device's
        // default zone.
        DateTime date = DateTime.now().withMillis(getSynchronizableItem().getHappenedAt());

        //Retrieve planned doses from the start of the log's day to the end of the third day after it
        try {
            // For a log at 10:00 on day D the range is D 00:00:00.000 to D+3 23:59:59.999, both in
            // milliseconds.
            GetPlannedDosesRequest request = new GetPlannedDosesRequest(date.withTimeAtStartOfDay().getMillis(),
                    date.plusDays(3).withTime(23, 59, 59, 999).getMillis(),
                    getSynchronizableItem().getMedication());
            request.runInForeground(getApplication(), getService());
        }catch (Exception e) {
            // A failed fetch is only printed; the local update already done above stays in place.
            e.printStackTrace();
        }
    }

    private void updateLocalPlannedDoses() {
        PlannedDose plannedDose = PlannedDoseManager.findPlannedDose(getApplication(),
                getSynchronizableItem().getMedication(), getSynchronizableItem().getHappenedAt(), false);
        if (plannedDose != null) {
            // Only a planned dose found for this medication and time is changed, then written back
            // and announced to listeners.
            plannedDose.updateFromDoseLog(getSynchronizableItem());
            OAGreenDao.getDaoSession(getApplication()).insertOrReplace(plannedDose);
            notifyItemUpdated();
        }
    }

}
