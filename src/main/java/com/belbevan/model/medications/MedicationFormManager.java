/*
 * Keeps medication forms loaded from the database in static state and formats amounts with
 * localized singular or plural form names. The first lookup that needs data loads every form into
 * an id-keyed map and two parallel name arrays. The cache counts as filled only when the map is
 * non-empty, so an empty table is queried again on each call. Names are matched
 * case-insensitively, and an unknown name is passed through unchanged.
 */
package com.belbevan.model.medications;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.MedicationForm;
import com.belbevan.model.greendao.MedicationFormLocalized;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class MedicationFormManager {
    /**
     * US symbols keep the decimal separator a dot whatever the device locale. The "##.#" pattern
     * keeps at most one fraction digit, so 2.5 formats as "2.5" and 2.0 as "2".
     */
    public static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat(
            "##.#", new DecimalFormatSymbols(Locale.US));
    /**
     * Uses the default locale's symbols, so 2.5 may format as "2,5"; this is the format used for
     * the text shown to users.
     */
    public static final DecimalFormat AMOUNT_FORMAT_LOCALIZED = new DecimalFormat("##.#");
    /**
     * Turned into the fallback form's values string with ArrayUtils.toString, giving
     * "{0.5,1.0,2.0,3.0,4.0}".
     */
    public static final double[] DEFAULT_VALUES = new double[]{
            0.5, 1, 2, 3, 4
    };

    /**
     * mFormArray and mLocalizedFormArray are parallel: index i in each refers to the i-th form in
     * load order.
     */
    private static String[] mFormArray;
    private static String[] mLocalizedFormArray;
    private static SparseArray<MedicationForm> mFormMap = new SparseArray<MedicationForm>();

    public static String[] getMedicationFormNames(Context context) {
        fetchIfNecessary(context);

        return mFormArray;
    }

    public static String[] getHumanMedicationFormNames(Context context) {
        fetchIfNecessary(context);

        return mLocalizedFormArray;
    }

    /**
     * Tries "Tablet" by name, then the stored form with the lowest id, and as a last resort an
     * unsaved "Tablet" built from DEFAULT_VALUES.
     */
    public static MedicationForm getDefaultMedicationForm(Context context) {
        MedicationForm medicationForm = getMedicationFormByName(context, "Tablet");

        if (medicationForm == null) {
            if (mFormMap.size() > 0) {
                // Forms are keyed by id, so take the first stored entry
                medicationForm = mFormMap.valueAt(0);
            } else {
                medicationForm = new MedicationForm();
                medicationForm.setName("Tablet");
                medicationForm.setValues(ArrayUtils.toString(DEFAULT_VALUES));
            }
        }

        return medicationForm;
    }

    public static MedicationForm getMedicationFormByName(Context context, String name) {
        // An empty name returns null without touching the database.
        if (!TextUtils.isEmpty(name)) {
            fetchIfNecessary(context);
            MedicationForm medicationForm;

            for (int i = 0; i < mFormMap.size(); i++) {
                // Linear scan; get(keyAt(i)) is the same entry as valueAt(i).
                medicationForm = mFormMap.get(mFormMap.keyAt(i));
                if (medicationForm.getName().equalsIgnoreCase(name)) {
                    return medicationForm;
                }
            }
        }

        return null;
    }

    public static String getHumanUnitsFormatted(Context context, String name, Number amount) {
        fetchIfNecessary(context);

        // For example, amount 2 and name "tablet" give "2 " followed by that form's plural name.
        return AMOUNT_FORMAT_LOCALIZED.format(amount) + " " + getHumanMedicationFormatted(context, name, amount);
    }

    public static String getHumanMedicationFormatted(Context context, String name, Number amount) {
        MedicationForm medicationForm = getMedicationFormByName(context, name);
        // The default form is used only when name is empty. A non-empty unknown name stays null
        // here, and the method returns it unchanged.
        if (medicationForm == null && TextUtils.isEmpty(name)) {
            medicationForm = getDefaultMedicationForm(context);
        }

        if (medicationForm != null) {
            MedicationFormLocalized localizedForm = medicationForm.getLocalizedMedicationForm();

            if (localizedForm != null) {
                // A null amount is treated as one. Exactly 1.0 picks the singular; every other
                // value, including 0.5, picks the plural.
                if (amount == null || amount.doubleValue() == 1.0) {
                    name = localizedForm.getSingle();
                } else {
                    name = localizedForm.getPlural();
                }
            }
        }

        return name;
    }

    private static void fetchIfNecessary(Context context) {
        if (mFormMap == null || mFormMap.size() == 0) {
            fetchFormData(context);
        }
    }

    private static void fetchFormData(Context context) {
        List<MedicationForm> forms = OAGreenDao.getDaoSession(context).loadAll(MedicationForm.class);

        // The arrays are reallocated on each fetch, while the map is only added to, and put
        // replaces any entry with the same id.
        mFormArray = new String[forms.size()];
        mLocalizedFormArray = new String[forms.size()];
        if (!forms.isEmpty()) {
            MedicationFormLocalized medicationFormLocalized;

            for (int i = 0; i < forms.size(); i++) {
                mFormMap.put(forms.get(i).getId().intValue(), forms.get(i));
                // Display name in lower case with an initial capital, so "TABLET" becomes
                // "Tablet".
                mFormArray[i] = StringUtils.capitalize(forms.get(i).getName().toLowerCase());

                medicationFormLocalized = forms.get(i).getLocalizedMedicationForm();
                // Falls back to the base display name when a form has no localized entry.
                mLocalizedFormArray[i] = StringUtils.capitalize(medicationFormLocalized != null ? medicationFormLocalized.getName().toLowerCase() : mFormArray[i]);
            }
        }
    }

}
