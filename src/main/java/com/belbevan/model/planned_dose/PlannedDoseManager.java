/*
 * Looks up a single planned-dose row by medication name, compared case-insensitively through
 * COLLATE NOCASE, and by taken flag. The flag is bound as "1" or "0" to match the stored integer.
 * findPlannedDose searches a window around a given time and returns the earliest match.
 * findLastPlannedDoseByMedication returns the latest match strictly after a start time. Both
 * return null when nothing matches.
 */
package com.belbevan.model.planned_dose;

import android.content.Context;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.utils.OALogUtils;

import java.util.List;

public abstract class PlannedDoseManager {
    private PlannedDoseManager() {
    }

    public static PlannedDose findPlannedDose(Context context, String medication, long happenedAt, boolean taken) {
        // The window runs from OALogUtils.getBackwardsMatchingDoseTime(happenedAt) to
        // getForwardMatchingDoseTime(happenedAt), inclusive at both ends. Ascending order with
        // LIMIT 1 picks the earliest dose in that window.
        List<PlannedDose> plannedDoses = OAGreenDao.getDaoSession(context).getPlannedDoseDao()
                .queryRaw("WHERE " + PlannedDoseDao.Properties.Medication.columnName + "=? COLLATE NOCASE" +
                                " AND " + PlannedDoseDao.Properties.Taken.columnName + "=?" +
                                " AND " + PlannedDoseDao.Properties.HappenedAt.columnName + " between ? and ?" +
                                " ORDER BY " + PlannedDoseDao.Properties.HappenedAt.columnName + " ASC LIMIT 1",
                        medication, taken ? "1" : "0", String.valueOf(OALogUtils.getBackwardsMatchingDoseTime(happenedAt)), String.valueOf(OALogUtils.getForwardMatchingDoseTime(happenedAt)));

        // LIMIT 1 leaves zero or one element, so an empty list gives null and otherwise the single
        // row is returned.
        return !plannedDoses.isEmpty() && plannedDoses.size() <= 1 ? plannedDoses.get(0) : null;
    }

    public static PlannedDose findLastPlannedDoseByMedication(Context context, String medication, boolean taken, long dtStart) {
        // The comparison is strict, so a dose exactly at dtStart is excluded. Descending order
        // with LIMIT 1 picks the most recent match.
        List<PlannedDose> plannedDoses = OAGreenDao.getDaoSession(context).getPlannedDoseDao()
                .queryRaw("WHERE " + PlannedDoseDao.Properties.Medication.columnName + "=? COLLATE NOCASE" +
                                " AND " + PlannedDoseDao.Properties.Taken.columnName + "=?" +
                                " AND " + PlannedDoseDao.Properties.HappenedAt.columnName + ">?" +
                                " ORDER BY " + PlannedDoseDao.Properties.HappenedAt.columnName + " DESC LIMIT 1",
                        medication, taken ? "1" : "0", String.valueOf(dtStart));

        return !plannedDoses.isEmpty() && plannedDoses.size() <= 1 ? plannedDoses.get(0) : null;
    }
}
