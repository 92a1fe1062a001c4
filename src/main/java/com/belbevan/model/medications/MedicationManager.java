/*
 * Runs database lookups for medications and prescriptions by name, matching case-insensitively. It
 * also decides whether the medication list needs fetching again, using whether the table is empty
 * and whether a stored record's country differs from the device locale.
 */
package com.belbevan.model.medications;

import android.content.Context;
import android.text.TextUtils;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Medication;
import com.belbevan.model.greendao.MedicationDao;
import com.belbevan.model.greendao.PrescriptionDao;

import java.util.List;
import java.util.Locale;

public abstract class MedicationManager {

    /**
     * Query a medication
     *
     * @param context Context
     * @return Medication
     */
    public static Medication loadMedication(Context context, String medication) {
        Medication solution = null;

        if (!TextUtils.isEmpty(medication)) {
            // COLLATE NOCASE makes the equality ignore ASCII case; when several rows match, the
            // first returned is used.
            List<Medication> medications = OAGreenDao.getDaoSession(context).getMedicationDao().queryRaw("WHERE " + MedicationDao.Properties.Fullname.columnName + "=? COLLATE NOCASE", medication);

            if (!medications.isEmpty()) {
                solution = medications.get(0);
            }
        }

        return solution;
    }

    /**
     * Returns null for an empty name and the input unchanged when no medication matches; otherwise
     * returns the stored short name.
     */
    public static String fetchShortname(Context context, String medication) {

        if (TextUtils.isEmpty(medication)) {
            return null;
        }

        Medication medicationObject = loadMedication(context, medication);

        if (medicationObject != null) {
            medication = medicationObject.getShortname();
        }

        return medication;
    }

    public static boolean medicationReminderAlreadyExists(Context context, CharSequence medication) {
        // True when any prescription's medication equals the given text, ignoring ASCII case.
        return !OAGreenDao.getDaoSession(context).getPrescriptionDao().queryRaw("WHERE " + PrescriptionDao.Properties.Medication.columnName + "=? COLLATE NOCASE", medication.toString()).isEmpty();
    }

    public static boolean shouldFetchMedications(Context context) {
        boolean fetch = true;

        // An empty medication table always means fetch. Otherwise one record with a non-null
        // country is sampled, and a fetch is needed if none exists or its country differs from the
        // device's.
        if (OAGreenDao.getDaoSession(context).getMedicationDao().count() != 0) {
            Medication medication = OAGreenDao.getDaoSession(context).getMedicationDao().queryBuilder().where(MedicationDao.Properties.Country.isNotNull()).limit(1).unique();

            fetch = (medication == null || localeHasChanged(medication));
        }

        return fetch;
    }

    /**
     * We compare the country of the
     * record in the database with the one we get from the device.
     *
     * If it's different we return true, otherwise we return false.
     *
     * @param medication Medication
     * @return boolean
     */
    protected static boolean localeHasChanged(Medication medication) {
        // An empty stored country counts as unchanged, so such records never trigger a fetch by
        // themselves.
        return !TextUtils.isEmpty(medication.getCountry()) && !medication.getCountry().equals(Locale.getDefault().getCountry());
    }
}
