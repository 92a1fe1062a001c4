/*
 * Prescription is a greenDAO entity for a scheduled prescription: a medication dose, symptom,
 * exercise, weight, therapy or ambiental item, with its reminder schedule columns and a to-many
 * list of TherapyItem rows. The string in type is matched against PRESCRIPTION_TYPE, and that type
 * decides titles, log types, display names and whether therapy items are looked at. Values arrive
 * through the all-columns constructor, a Parcel or update(), and display helpers derive human
 * names and units from them through MedicationManager and MedicationFormManager. Therapy items
 * load lazily through the attached DaoSession. getTherapyItem can attach a session taken from a
 * Context first, so the load does not fail on a detached entity.
 */
package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.ITherapyItemContainer;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.medications.MedicationFormManager;
import com.belbevan.model.medications.MedicationManager;
import com.belbevan.model.reminder.AbstractReminderContainer;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.utils.ParcelableUtils;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;

public class Prescription extends AbstractReminderContainer implements IEditableItem, ITherapyItemContainer {

    /**
     * Each constant carries the exact string stored in the type column; toString returns it, and
     * setType(PRESCRIPTION_TYPE) writes it.
     */
    public enum PRESCRIPTION_TYPE {
        DOSE("DosePrescription"),
        PAIN("PainPrescription"),
        EXERCISE("ExercisePrescription"),
        WEIGHT("WeightPrescription"),
        THERAPY("TherapyPrescription"),
        AMBIENTAL("AmbientalPrescription");
        private final String value;

        private PRESCRIPTION_TYPE(String value) {
            this.value = value;
        }

        public String toString() {
            return this.value;
        }

        /**
         * Resolves a localized label through the given Context; every constant has its own case,
         * so the default branch only satisfies the compiler.
         */
        public String getTitle(Context context) {
            int resid;
            switch(this) {
                case DOSE:
                    resid = R.string.medication;
                    break;
                case PAIN:
                    resid = R.string.symptom;
                    break;
                case EXERCISE:
                    resid = R.string.exercise;
                    break;
                case WEIGHT:
                    resid = R.string.weight;
                    break;
                case THERAPY:
                    resid = R.string.therapy;
                    break;
                case AMBIENTAL:
                    resid = R.string.ambiental;
                    break;
                default:
                    resid = R.string.medication;
                    break;
            }
            return context.getString(resid);
        }

        /**
         * Maps each prescription kind to the log kind it produces, one to one.
         */
        public ILoggableItem.LOGGABLE_TYPE toLoggableType() {
            ILoggableItem.LOGGABLE_TYPE logtype;
            switch(this) {
                case DOSE:
                    logtype = ILoggableItem.LOGGABLE_TYPE.DOSE_LOG;
                    break;
                case PAIN:
                    logtype = ILoggableItem.LOGGABLE_TYPE.PAIN_LOG;
                    break;
                case EXERCISE:
                    logtype = ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG;
                    break;
                case WEIGHT:
                    logtype = ILoggableItem.LOGGABLE_TYPE.WEIGHT_LOG;
                    break;
                case THERAPY:
                    logtype = ILoggableItem.LOGGABLE_TYPE.THERAPY_LOG;
                    break;
                case AMBIENTAL:
                    logtype = ILoggableItem.LOGGABLE_TYPE.AMBIENTAL_LOG;
                    break;
                default:
                    logtype = ILoggableItem.LOGGABLE_TYPE.DOSE_LOG;
                    break;
            }
            return logtype;
        }

        /**
         * Matching ignores case, so "doseprescription" gives DOSE. A null or unknown text throws
         * IllegalArgumentException rather than returning null; getPrescriptionType catches that
         * exception.
         */
        public static PRESCRIPTION_TYPE fromString(String text) {
            if (text != null) {
                for (PRESCRIPTION_TYPE b : PRESCRIPTION_TYPE.values()) {
                    if (text.equalsIgnoreCase(b.value)) {
                        return b;
                    }
                }
            }
            throw new IllegalArgumentException("Could not match text");
        }
    }

    /**
     * Android Parcelable factory; createFromParcel delegates to the private Parcel constructor,
     * which must read in the same order writeToParcel writes.
     */
    public static final Parcelable.Creator<Prescription> CREATOR = new Parcelable.Creator<Prescription>() {

        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };

    /**
     * Cache of the display name; getHumanMedication fills it, and updateFromMedication, update and
     * clearNonSynchronizableFields overwrite or clear it.
     */
    private String medicationShortname;
    // Extra fields not persisted
    private String apiUnits;

    private String medication;
    private String amount;
    private String units;
    private long createdAt;
    /**
     * Lazily loaded therapy items; null means not loaded yet, which makes getTherapyItems query
     * the database on its next call.
     */
    private List<TherapyItem> items;
    private Long id;
    private long happenedAt;
    private long timestamp;
    private int uploadStatus;
    private boolean isDeletedLocally;
    private String username;
    private Long platformId;
    private Long lastRunAt;
    private Long nextRunAt;
    private Long startingTimestamp;
    private String activeDaysOfWeek;
    private boolean enabled;
    private Integer interval;
    private String hours;
    private String minutes;
    private String schedule;
    private String type;
    private String tag;
    private String ical;
    private String notes;
    private String form;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PrescriptionDao myDao;

    public Prescription() {
    }

    /**
     * Assigns every persisted column in column order; medicationShortname, apiUnits and items stay
     * null until later calls fill them.
     */
    public Prescription(Long id, long happenedAt, long timestamp, int uploadStatus, boolean isDeletedLocally, String username,
            Long platformId, long createdAt, Long lastRunAt, Long nextRunAt, Long startingTimestamp, String activeDaysOfWeek,
            boolean enabled, Integer interval, String hours, String minutes, String schedule, String type, String tag,
            String ical, String notes, String medication, String amount, String units, String form) {
        this.id = id;
        this.happenedAt = happenedAt;
        this.timestamp = timestamp;
        this.uploadStatus = uploadStatus;
        this.isDeletedLocally = isDeletedLocally;
        this.username = username;
        this.platformId = platformId;
        this.createdAt = createdAt;
        this.lastRunAt = lastRunAt;
        this.nextRunAt = nextRunAt;
        this.startingTimestamp = startingTimestamp;
        this.activeDaysOfWeek = activeDaysOfWeek;
        this.enabled = enabled;
        this.interval = interval;
        this.hours = hours;
        this.minutes = minutes;
        this.schedule = schedule;
        this.type = type;
        this.tag = tag;
        this.ical = ical;
        this.notes = notes;
        this.medication = medication;
        this.amount = amount;
        this.units = units;
        this.form = form;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The DAO is derived from the session, so passing null detaches both, and later
        // getTherapyItems calls throw until a session is set again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPrescriptionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getHappenedAt() {
        return happenedAt;
    }

    public void setHappenedAt(long happenedAt) {
        this.happenedAt = happenedAt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean getIsDeletedLocally() {
        return isDeletedLocally;
    }

    public void setIsDeletedLocally(boolean isDeletedLocally) {
        this.isDeletedLocally = isDeletedLocally;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Long platformId) {
        this.platformId = platformId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getLastRunAt() {
        return lastRunAt;
    }

    public void setLastRunAt(Long lastRunAt) {
        this.lastRunAt = lastRunAt;
    }

    public Long getNextRunAt() {
        return nextRunAt;
    }

    public void setNextRunAt(Long nextRunAt) {
        this.nextRunAt = nextRunAt;
    }

    public Long getStartingTimestamp() {
        return startingTimestamp;
    }

    public void setStartingTimestamp(Long startingTimestamp) {
        this.startingTimestamp = startingTimestamp;
    }

    public String getActiveDaysOfWeek() {
        return activeDaysOfWeek;
    }

    public void setActiveDaysOfWeek(String activeDaysOfWeek) {
        this.activeDaysOfWeek = activeDaysOfWeek;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIcal() {
        return ical;
    }

    public void setIcal(String ical) {
        this.ical = ical;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TherapyItem> getTherapyItems() {
        // Double-checked loading: the query runs outside the lock, then the result is stored only
        // if no other thread stored one first. Concurrent first calls therefore all return the
        // same list. A detached entity with no cached list throws DaoException.
        if (items == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TherapyItemDao targetDao = daoSession.getTherapyItemDao();
            List<TherapyItem> itemsNew = targetDao._queryPrescription_Items(id);
            synchronized (this) {
                if(items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        items = null;
    }

    /**
     * Returns null when type is empty or names no known kind, because getPrescriptionType returns
     * null then.
     */
    public ILoggableItem.LOGGABLE_TYPE getLoggableType() {
        PRESCRIPTION_TYPE prescType = getPrescriptionType();
        return (prescType != null ? prescType.toLoggableType() : null);
    }

    /**
     * Writes the parent's fields first, then these in a fixed order that the Parcel constructor
     * mirrors; changing either side alone would shift every following read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableUtils.writeString(dest, medication);
        ParcelableUtils.writeString(dest, amount);
        ParcelableUtils.writeString(dest, units);
        ParcelableUtils.writeLong(dest, createdAt);
        dest.writeTypedList(items);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, after the parent consumes its own part of
     * the Parcel.
     */
    private Prescription(Parcel in) {
        super(in);
        medication = ParcelableUtils.readString(in);
        amount = ParcelableUtils.readString(in);
        units = ParcelableUtils.readString(in);
        createdAt = ParcelableUtils.readLong(in);
        // items is always null in a freshly built object, so a new list is created for
        // readTypedList to fill.
        if (items == null) {
            items = new ArrayList<TherapyItem>();
        }
        in.readTypedList(items, TherapyItem.CREATOR);
    }

    @Override
    public boolean update(Object newItem) {
        boolean updated = false;
        if(newItem != null && newItem instanceof Prescription) {
            Prescription incomingItem = (Prescription) newItem;
            // update OA fields and all fields from parent
            updateFromOASynchronizable((Prescription) newItem);
            medication = incomingItem.getMedication();
            units = incomingItem.getUnits();
            nextRunAt = incomingItem.getNextRunAt();
            startingTimestamp = incomingItem.getStartingTimestamp();
            enabled = incomingItem.getEnabled();
            interval = incomingItem.getInterval();
            hours = incomingItem.getHours();
            minutes = incomingItem.getMinutes();
            type = incomingItem.getType();
            amount = incomingItem.getAmount();
            schedule = incomingItem.getSchedule();
            tag = incomingItem.getTag();
            notes = incomingItem.getNotes();
            // An attached incoming item is read through getTherapyItems, which loads from the
            // database when its list is not cached. A detached one hands over its in-memory list,
            // which may be null.
            if (incomingItem.daoSession != null) {
                // if available query them from database
                setTherapyItems(incomingItem.getTherapyItems());
            } else {
                // else just set the items held in memory
                setTherapyItems(incomingItem.items);
            }
            // clear the unused fields
            lastRunAt = null;
            // Goes through the overridden setReminder; with null only the parent's handling runs,
            // and ical is left untouched.
            setReminder(null);
            medicationShortname = null;


            updated = true;
        }
        return updated;
    }

    /**
     * Dose and therapy prescriptions with a null or empty amount show "1". Other types return the
     * raw amount, which may be null or empty.
     */
    public String getHumanDose() {
        return TextUtils.isEmpty(amount) && (isDosePrescription() || isTherapyType()) ? String.valueOf(1) : getAmount();
    }

    @Override
    public void setReminder(OAReminder reminder) {
        super.setReminder(reminder);
        if(reminder != null) {
            if(reminder.isAsNeeded()) {
                ical = "";
            }
        }
    }

    /**
     * The medication's form fills both units and form, so unit lookups by name find the same
     * MedicationForm. A null medication clears all four fields, including the cached short name.
     */
    public void updateFromMedication(Medication med) {
        if(med != null) {
            medication = med.getFullname();
            units = med.getForm(); // setting the units as the normalized form for convenience
            form = med.getForm();
            medicationShortname = med.getShortname();
        } else {
            medication = null;
            units = null;
            form = null;
            medicationShortname = null;
        }
    }

    public void setType(PRESCRIPTION_TYPE presctype) {
        this.setType(presctype.toString());
    }

    public boolean isDosePrescription() {
        return typeIs(PRESCRIPTION_TYPE.DOSE);
    }

    public boolean isExercisePrescription() {
        return typeIs(PRESCRIPTION_TYPE.EXERCISE);
    }

    public boolean isWeightPrescription() {
        return typeIs(PRESCRIPTION_TYPE.WEIGHT);
    }

    public boolean isPainPrescription() {
        return typeIs(PRESCRIPTION_TYPE.PAIN);
    }

    public boolean isTherapyPrescription() {
        return typeIs(PRESCRIPTION_TYPE.THERAPY);
    }

    private boolean typeIs(PRESCRIPTION_TYPE t) {
        // Comparison is exact and case-sensitive, unlike fromString. A type of "doseprescription"
        // therefore gives DOSE from getPrescriptionType but false from isDosePrescription.
        return !TextUtils.isEmpty(type) && t != null && type.equals(t.toString());
    }

    /**
     * form is set to the same capitalized name as units. apiUnits comes from the form here and
     * otherwise from fillApiUnits.
     */
    public void setMedicationForm(MedicationForm mf) {
        if (mf == null) {
            units = null;
            apiUnits = null;
            form = null;
        } else {
            units = mf.getCapitalizedName();
            apiUnits = mf.getAPIUnits();
            form = units;
        }
    }

    public void setOtherMedication(final CharSequence medication, final CharSequence form) {
        // Builds a free-text name with the form in lowercase brackets, for example "Aspirin" with
        // "Tablet" gives "Aspirin (tablet)". createHumanMedicationFromCustom strips that bracket
        // again for display.
        this.medication = medication + (TextUtils.isEmpty(form) ?  "" : " (" + form.toString().toLowerCase() + ")");
    }

    /**
     * Falls back to the raw form string when no MedicationForm is registered under that name.
     */
    public String getHumanForm(Context context) {
        if (TextUtils.isEmpty(this.form)) {
            return "";
        }
        MedicationForm mf = getMedicationForm(context);
        return (mf == null ? form : mf.getHumanName());
    }

    /**
     * The guard tests units, but the lookup goes by form through getMedicationForm. The raw units
     * string is returned when that lookup finds nothing.
     */
    public String getHumanUnits(Context context, float amount) {
        if (TextUtils.isEmpty(this.units)) {
            return "";
        }

        MedicationForm mf = getMedicationForm(context);
        return mf == null ? units :  mf.getHuman(amount);
    }

    public MedicationForm getMedicationForm(Context context) {
        return MedicationFormManager.getMedicationFormByName(context, form);
    }

    public String getHumanName(Context context) {
        // Dose prescriptions show the medication short name and therapy prescriptions the first
        // therapy item's name; every other type gives an empty string.
        return isDosePrescription() ? getHumanMedication(context) : isTherapyPrescription() ? getTherapyName(context) : "";
    }

    protected String getHumanMedication(Context context) {
        // hit database as late as possible
        if (medicationShortname == null && !TextUtils.isEmpty(medication)) {
            // try if is a default medication
            final Medication medInDB = MedicationManager.loadMedication(context, medication);
            if (medInDB != null) {
                medicationShortname = medInDB.getShortname();
            } else {
                // custom medication
                medicationShortname = createHumanMedicationFromCustom(medication);
            }
        }
        return medicationShortname;
    }

    /**
     * Null or empty input gives an empty string. Example: "Ibuprofen extra strength (tablet)" is
     * cut at the last "(" and trimmed to "Ibuprofen extra strength", 24 characters, then cut to
     * the first 14 and given an ellipsis: "Ibuprofen extr...".
     */
    public static String createHumanMedicationFromCustom(String med) {
        String medName = TextUtils.isEmpty(med) ? "" : med;
        // shorten text if is custom med name
        int lastParenthesisAt = medName.lastIndexOf("(");
        if (lastParenthesisAt != -1) {
            medName = medName.substring(0, lastParenthesisAt).trim();
        }
        // not more than 14 chars
        if (medName.length() > 14) {
            medName = medName.substring(0, 14) + "...";
        }
        return medName;
    }

    /**
     * Swallows the unknown-type exception and returns null, so callers must handle a null type.
     */
    public PRESCRIPTION_TYPE getPrescriptionType() {
        PRESCRIPTION_TYPE r = null;
        if (!TextUtils.isEmpty(type)) {
            try {
                r = PRESCRIPTION_TYPE.fromString(type);
            }catch(IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return r;
    }

    public CharSequence getSummary(Context context) {
        // Only dose prescriptions have a summary. A null amount counts as 0. An empty amount goes
        // through getHumanDose and becomes 1, so "Aspirin" with empty amount is formatted with 1.
        // A non-numeric amount makes Double.valueOf throw NumberFormatException.
        return isDosePrescription() ? (getHumanName(context) + " " + MedicationFormManager.getHumanUnitsFormatted(
                context, form, (amount == null ? 0d : Double.valueOf(getHumanDose())))) : "";
    }


    public int getIdForNotification(boolean isSnooze) {
        int r;
        PRESCRIPTION_TYPE prescType = getPrescriptionType();
        // DOSE has ordinal 0 and gives 1; every other type shares the value 6, the number of
        // constants. So all dose reminders share one notification id, and all other reminders
        // share another; isSnooze does not change the result.
        switch(prescType) {
            case DOSE:
                r = prescType.ordinal() + 1;
                break;
            default:
                r = PRESCRIPTION_TYPE.values().length;
                break;
        }
        return r;
    }

    public int getUniqueId() {
        // Prefers the server id, then the local row id, and falls back to the current time
        // truncated to int. For example, platformId 42 gives 42 whatever id holds.
        return platformId != null ? platformId.intValue() : (id != null ? id.intValue() : (int)DateTimeUtils.currentTimeMillis());
    }


    public void fillApiUnits(Context context) {
        // Looks the form up by the units name and leaves apiUnits unchanged when nothing matches
        // or units is empty.
        if (!TextUtils.isEmpty(units)) {
            MedicationForm mf = MedicationFormManager.getMedicationFormByName(context, units);
            if (mf != null) {
                apiUnits = mf.getAPIUnits();
            }
        }
    }

    public String getApiUnits() {
        return apiUnits;
    }

    // Item Container interface
    @Override
    public void clearNonSynchronizableFields() {
        // clear only the denormalized medication
        medicationShortname = null;
    }


    @Override
    public void setTherapyItems(List<TherapyItem> itemList) {
        // Resetting first takes the monitor, so the replacement does not race a load already in
        // progress in getTherapyItems.
        resetItems();
        this.items = itemList;
        // Items are tied to this row only once it is persisted and has an id; unsaved
        // prescriptions leave the items' prescriptionId as it was.
        if (items != null && !items.isEmpty() && isPersisted()) {
            for (int index = 0; index < items.size(); index++) {
                items.get(index).setPrescriptionId(this.id);
            }
        }
    }

    public CharSequence getTherapySets(Context context) {
        CharSequence r = "";
        // getTherapyItems throws on a detached entity with no cached list; otherwise the first
        // item's series and reps are joined, for example 3 and 10 give "3x10".
        if (getTherapyItems() != null && !items.isEmpty()) {
            TherapyItem tItem = getTherapyItem(context);
            if(tItem != null) {
                r = tItem.getSeries() + "x" + tItem.getReps();
            }
        }
        return r;
    }


    @Override
    public boolean isTherapyType() {
        return isTherapyPrescription();
    }

    public String getTherapyName(Context context) {
        String r = "";

        //prevent method from hitting database as much as possible
        if(items != null || (isPersisted() && getTherapyItems() != null)) {
            if (items != null && !items.isEmpty()) {
                TherapyItem tItem = getTherapyItem(context);
                if(tItem != null) {
                    r = tItem.getName();
                }
            }
        }
        return r;
    }

    @Override
    public WhereCondition deleteCondition() {
        return TherapyItemDao.Properties.PrescriptionId.eq(id);
    }

    @Override
    public void touchTimestamps() {
        super.touchTimestamps();

        // A zero createdAt means the value was never set, so it takes happenedAt as set by the
        // parent call; a value already set is kept.
        if(this.createdAt == 0) {
            this.createdAt = happenedAt;
        }
    }

    public void renameMedicationAsDeleted() {
        // The suffix is appended with no separating space, and a null medication becomes the text
        // "null" followed by the suffix.
        this.medication += "deleted at " + System.currentTimeMillis();
    }

    public void updateFromTherapy(Therapy therapy) {
        // Only therapy prescriptions are changed. The list is replaced by a single new TherapyItem
        // built from the therapy; nothing is saved and no prescriptionId is set here.
        if(isTherapyPrescription()) {
            resetItems();
            items = new ArrayList<TherapyItem>();
            items.add(new TherapyItem(therapy));
        }
    }

    // Checks if the prescription has some video
    public boolean hasVideo(Context context) {
        // True only for a therapy prescription whose first item has a non-empty video URL.
        TherapyItem item = getTherapyItem(context);
        return (item != null && !TextUtils.isEmpty(item.getVideoUrl()));
    }

    public TherapyItem getTherapyItem(Context context) {
        TherapyItem r = null;
        if(isTherapyPrescription()) {
            // Attaching a session from the Context before the check below keeps getTherapyItems
            // from throwing DaoException on a detached entity.
            if (daoSession == null) {
                __setDaoSession(OAGreenDao.getDaoSession(context));
            }

            if(items != null || (isPersisted() && getTherapyItems() != null)) {
                if (items != null && !items.isEmpty()) {
                    r = items.get(0);
                }
            }
        }
        return r;
    }

    public Therapy getTherapy(Context context) {
        // The lookup key is the first therapy item's name, so no query runs when that name is
        // empty, for example on non-therapy types.
        String therapyName = getTherapyName(context);
        Therapy therapy = null;
        if (!TextUtils.isEmpty(therapyName)) {
            DaoSession  daoSession = OAGreenDao.getDaoSession(context);
            // The query uses a fresh session from the Context, not this entity's session.
            // greenDAO's unique() returns null when no Therapy has that name.
            therapy = daoSession.getTherapyDao().queryBuilder()
                    .where(TherapyDao.Properties.Name.eq(therapyName))
                    .build().forCurrentThread().unique();
        }
        return therapy;
    }
}
