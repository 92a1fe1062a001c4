/*
 * Holds one reminder firing of a prescription at a timestamp plus the user's answer flags, stored
 * by PendingPrescriptionDao and listed through IListable. The DAO fills the column fields and, on
 * attach, hands over its session. getPrescription then loads the linked Prescription lazily
 * through that session and caches it against the id it was loaded for. The icon, title and summary
 * all go through getPrescription, so they need an attached entity. Parceling carries only the
 * column fields, never the session or the cached prescription.
 */
package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.R;
import com.belbevan.model.IListable;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.ParcelableUtils;

import de.greenrobot.dao.DaoException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

/**
 * Entity mapped to table PENDING_PRESCRIPTION: one firing of a prescription's reminder at
 * timestamp, waiting for the user's answer (taken, not taken or later).
 */
public class PendingPrescription implements IListable {

    /**
     * Null until the row is inserted; the DAO then writes the SQLite row id back here.
     */
    private Long id;
    /**
     * Epoch milliseconds of the firing; isInThePast compares it with the Joda clock and
     * getFormattedDate formats it.
     */
    private long timestamp;
    /**
     * Copied from the prescription at creation and persisted, but the display methods read the
     * type from the loaded prescription instead.
     */
    private String type;
    /**
     * The three answer flags start false in both non-DAO constructors and are stored as 0/1
     * integers.
     */
    private boolean answered;
    private boolean taken;
    private boolean laterSelected;
    /**
     * Foreign key to the Prescription row. Changing it through setPrescriptionId makes the next
     * getPrescription load again, because it no longer equals prescription__resolvedKey.
     */
    private Long prescriptionId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PendingPrescriptionDao myDao;

    private Prescription prescription;
    /**
     * Id the cached prescription was loaded for; null means nothing is cached yet.
     */
    private Long prescription__resolvedKey;


    public PendingPrescription() {
    }

    public PendingPrescription(Long id, long timestamp, String type, boolean answered, boolean taken, boolean laterSelected, Long prescriptionId) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.answered = answered;
        this.taken = taken;
        this.laterSelected = laterSelected;
        this.prescriptionId = prescriptionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, so refresh then throws.
        myDao = daoSession != null ? daoSession.getPendingPrescriptionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean getTaken() {
        return taken;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public boolean getLaterSelected() {
        return laterSelected;
    }

    public void setLaterSelected(boolean laterSelected) {
        this.laterSelected = laterSelected;
    }

    public Long getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(Long prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    /** To-one relationship, resolved on first access. */
    public Prescription getPrescription() {
        // Reloads only when the cached key is missing or differs from prescriptionId, so repeated
        // calls reach the database once. A detached entity throws instead; an unparceled copy has
        // no session, so it throws on its first call.
        Long __key = this.prescriptionId;
        if (prescription__resolvedKey == null || !prescription__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PrescriptionDao targetDao = daoSession.getPrescriptionDao();
            Prescription prescriptionNew = targetDao.load(__key);
            // The load runs outside the lock; the lock only makes the prescription and its key be
            // written together.
            synchronized (this) {
                prescription = prescriptionNew;
            	prescription__resolvedKey = __key;
            }
        }
        return prescription;
    }

    public void setPrescription(Prescription prescription) {
        synchronized (this) {
            this.prescription = prescription;
            // Example: a prescription with id 7 sets prescriptionId and the resolved key to 7, so
            // the next getPrescription returns it without loading. Null sets both to null, and a
            // later getPrescription goes to the session again, since a null key counts as
            // unresolved.
            prescriptionId = prescription == null ? null : prescription.getId();
            prescription__resolvedKey = prescriptionId;
        }
    }

    /** Reloads entity from the database. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    /**
     * A not yet answered firing of the prescription at timestamp, attached to the session.
     */
    public PendingPrescription(Context context, Prescription prescription, long timestamp) {
        // Attaching first lets getPrescription and refresh work at once. The id stays null and the
        // answer flags stay false; a null prescription throws at getType.
        __setDaoSession(OAGreenDao.getDaoSession(context));
        setPrescription(prescription);
        this.type = prescription.getType();
        this.timestamp = timestamp;
    }

    public boolean isAttached() {
        return daoSession != null;
    }

    public boolean isInThePast() {
        // Strict comparison: a firing at exactly the current millisecond is not yet past. The
        // check follows Joda's clock, which can be fixed or offset.
        return timestamp < DateTimeUtils.currentTimeMillis();
    }

    /**
     * The prescription is what opens on edit, so its id is the editable one.
     */
    @Override
    public Long getEditableId() {
        return prescriptionId;
    }

    @Override
    public long getHappenedAt() {
        return timestamp;
    }

    @Override
    public int getImageResId() {
        // Needs an attached entity. A prescription with no type gets 0 instead of a drawable id,
        // and any type not listed below falls to the pressure icon.
        Prescription.PRESCRIPTION_TYPE prescriptionType = getPrescription().getPrescriptionType();
        if (prescriptionType == null) {
            return 0;
        }
        switch (prescriptionType) {
            case DOSE:
                return R.drawable.ic_dose_circle;
            case PAIN:
                return R.drawable.ic_symptom_circle;
            case EXERCISE:
                return R.drawable.ic_exercise_circle;
            case WEIGHT:
                return R.drawable.ic_weight_circle;
            case THERAPY:
                return R.drawable.ic_therapy_circle;
            default:
                return R.drawable.ic_pressure_circle;
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        Prescription.PRESCRIPTION_TYPE prescriptionType = getPrescription().getPrescriptionType();
        return prescriptionType != null ? prescriptionType.getTitle(context) : null;
    }

    @Override
    public CharSequence getSummary(Context context) {
        Prescription prescription = getPrescription();
        // Dose prescriptions summarize themselves; every other type shows the prescription's
        // human-readable name.
        return prescription.isDosePrescription() ? prescription.getSummary(context) : prescription.getHumanName(context);
    }

    @Override
    public String getFormattedDate(Context context) {
        // Formatted with the pattern from OADateUtils.getTimeFormat, in DateTime's default time
        // zone.
        return new DateTime(timestamp).toString(OADateUtils.getTimeFormat(context));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field by field. Swapping two
        // lines on either side mixes values up, e.g. prescriptionId would be read back as id.
        ParcelableUtils.writeLong(dest, id);
        ParcelableUtils.writeLong(dest, prescriptionId);
        ParcelableUtils.writeLong(dest, timestamp);
        ParcelableUtils.writeString(dest, type);
        ParcelableUtils.writeBoolean(dest, answered);
        ParcelableUtils.writeBoolean(dest, taken);
        ParcelableUtils.writeBoolean(dest, laterSelected);
    }

    private PendingPrescription(Parcel in) {
        id = ParcelableUtils.readLong(in);
        prescriptionId = ParcelableUtils.readLong(in);
        timestamp = ParcelableUtils.readLong(in);
        type = ParcelableUtils.readString(in);
        answered = ParcelableUtils.readBoolean(in);
        taken = ParcelableUtils.readBoolean(in);
        laterSelected = ParcelableUtils.readBoolean(in);
    }

    public static final Parcelable.Creator<PendingPrescription> CREATOR = new Parcelable.Creator<PendingPrescription>() {
        @Override
        public PendingPrescription createFromParcel(Parcel in) {
            return new PendingPrescription(in);
        }

        @Override
        public PendingPrescription[] newArray(int size) {
            return new PendingPrescription[size];
        }
    };
    // KEEP METHODS END

}
