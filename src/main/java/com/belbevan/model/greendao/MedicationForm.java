/*
 * Represents a medication form with an id, a name and a comma-separated list of numeric values,
 * and turns it into display text through its localized variants. Those variants are loaded lazily
 * from the attached session on first access, so localized lookups need the session set through
 * __setDaoSession; without it they fall back to the plain name. Every display method goes through
 * getLocalizedMedicationForm, which picks the variant for a locale's language or else the first
 * variant.
 */
package com.belbevan.model.greendao;

import android.text.TextUtils;

import de.greenrobot.dao.DaoException;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MedicationForm {

    private Long id;
    private String name;
    private String values;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MedicationFormDao myDao;

    /**
     * Null means not loaded yet; getLocalizedForms fills it once and keeps it.
     */
    private List<MedicationFormLocalized> localizedForms;

    public MedicationForm() {
    }

    public MedicationForm(Long id, String name, String values) {
        this.id = id;
        this.name = name;
        this.values = values;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMedicationFormDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MedicationFormLocalized> getLocalizedForms() {
        // Only the first call queries; the check is repeated under the lock so two threads racing
        // on the first access both end up returning the same list.
        if (localizedForms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MedicationFormLocalizedDao targetDao = daoSession.getMedicationFormLocalizedDao();
            List<MedicationFormLocalized> localizedFormsNew = targetDao._queryMedicationForm_LocalizedForms(id);
            synchronized (this) {
                if (localizedForms == null) {
                    localizedForms = localizedFormsNew;
                }
            }
        }
        return localizedForms;
    }

    /**
     * @return array with values as doubles
     */
    public double[] getValuesAsDoubles() {
        double[] valuesToReturn;

        if (TextUtils.isEmpty(values)) {
            valuesToReturn = null;
        } else {
            // For "1,2.5" this gives {1.0, 2.5}; a piece that is not a number makes Double.valueOf
            // throw NumberFormatException.
            String[] valuesAsArray = values.split(",");
            valuesToReturn = new double[valuesAsArray.length];

            for (int i = 0; i < valuesToReturn.length; i++) {
                valuesToReturn[i] = Double.valueOf(valuesAsArray[i]);
            }
        }

        return valuesToReturn;
    }

    public String getHumanName() {
        String s;

        if (TextUtils.isEmpty(name)) {
            s = "";
        } else {
            MedicationFormLocalized medicationFormLocalized = getLocalizedMedicationForm();
            // Lowercasing before capitalize turns a localized name such as "TABLETS" into
            // "Tablets".
            s = (medicationFormLocalized != null ? StringUtils.capitalize(medicationFormLocalized.getName()
                    .toLowerCase()) : getCapitalizedName());
        }

        return s;
    }

    public String getHuman(float amount) {
        // Plural only for amounts above 1: 2 gives the plural, while 1, 0.5 and 0 give the
        // singular.
        return (amount > 1 ? getHumanPlural() : getHumanSingle());
    }

    public String getHumanSingle() {
        MedicationFormLocalized medicationFormLocalized = getLocalizedMedicationForm();
        return (medicationFormLocalized != null ? medicationFormLocalized.getSingle().toLowerCase() : name
                .toLowerCase());
    }

    public String getHumanPlural() {
        MedicationFormLocalized medicationFormLocalized = getLocalizedMedicationForm();
        return (medicationFormLocalized != null ? medicationFormLocalized.getPlural().toLowerCase() : name
                .toLowerCase());
    }

    public MedicationFormLocalized getLocalizedMedicationForm() {
        return getLocalizedMedicationForm(Locale.getDefault());
    }

    public MedicationFormLocalized getLocalizedMedicationForm(Locale locale) {
        MedicationFormLocalized medicationFormLocalized = null;

        // A detached entity makes getLocalizedForms throw DaoException; it is caught here,
        // localizedForms stays null and the method returns null.
        try {
            if (getLocalizedForms() != null) {
                for (int i = 0; i < localizedForms.size(); i++) {
                    if (localizedForms.get(i).getLanguageLocale().equalsIgnoreCase(locale.getLanguage())) {
                        medicationFormLocalized = localizedForms.get(i);
                        break;
                    }
                }
            }
        } catch (DaoException daoException) {
            daoException.printStackTrace();
        }

        // With no language match the first variant is used, so any non-empty loaded list yields a
        // form.
        if (medicationFormLocalized == null && localizedForms != null && !localizedForms.isEmpty()) {
            medicationFormLocalized = localizedForms.get(0);
        }

        return medicationFormLocalized;
    }

    public String getAPIUnits() {
        // Uses the Locale.US language regardless of the device locale, so the value returned does
        // not change with user settings; falls back to the raw name when no variant exists.
        MedicationFormLocalized medicationFormLocalized = getLocalizedMedicationForm(Locale.US);
        return medicationFormLocalized != null ? medicationFormLocalized.getSingle() : name;
    }

    public String getCapitalizedName() {
        return StringUtils.capitalize(name.toLowerCase());
    }

}
