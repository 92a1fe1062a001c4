/*
 * Deletes a dose log and then brings its planned dose back in line. When the network is available,
 * planned doses for the log's day are fetched again from the server; offline, or if that fetch
 * throws, the planned dose that targets this log is found locally and cleared of the log. The
 * deletion itself runs first through the inherited delete flow.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;

import org.joda.time.DateTime;

public class DeleteDoseLogRequest extends DeleteLogRequest {
    public DeleteDoseLogRequest(OALog log) {
        super(log);
        if (!log.isDoseLog()) {
            throw new IllegalArgumentException("Log must be a dose");
        }
    }

    @Override
    protected void onTaskCompleted() {
        super.onTaskCompleted();
        if (getSynchronizableItem().isDoseLog()) {
            // Online uses the server copy; the local update is only a fallback.
            if (isNetworkAvailable()) {
                fetchRemotePlannedDoses();
            } else {
                updateLocalPlannedDoses();
            }

        }
    }

    private void updateLocalPlannedDoses() {
        PlannedDose plannedDose = OAGreenDao.getDaoSession(getApplication())
                .getPlannedDoseDao()
                .queryBuilder()
                .where(PlannedDoseDao.Properties.TargetId.eq(getSynchronizableItem().getPlatformId() != null ?
                        getSynchronizableItem().getPlatformId() : getSynchronizableItem().getId()))
                .build()
                .forCurrentThread()
                .unique();
        if (plannedDose != null) {
            // Passing null clears the dose log link from the planned dose before it is written
            // back.
            plannedDose.updateFromDoseLog(null);
            OAGreenDao.getDaoSession(getApplication()).insertOrReplace(plannedDose);
            notifyItemDeleted();
        }
    }

    private void fetchRemotePlannedDoses() {
        DateTime date = DateTime.now().withMillis(getSynchronizableItem().getHappenedAt());

        //Retrieve planned doses for the day of the log
        try {
            // Covers only the log's own day, from 00:00:00.000 to 23:59:59.999 in the default
            // zone.
            GetPlannedDosesRequest request = new GetPlannedDosesRequest(date.withTimeAtStartOfDay().getMillis(),
                    date.withTime(23, 59, 59, 999).getMillis(),
                    getSynchronizableItem().getMedication());
            request.runInForeground(getApplication(), getService());
        }catch (Exception e) {
            e.printStackTrace();
            // On any failure, falls back to the local update so the planned dose is still cleared.
            updateLocalPlannedDoses();
        }
    }
}
