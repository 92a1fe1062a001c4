package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.R;
import com.belbevan.model.IListable;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.medications.MedicationManager;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.ParcelableUtils;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Entity mapped to table PLANNED_DOSE: a dose the server planned for a medication at happenedAt.
 * The id is the server's. targetId points to the dose log that took it (its platform id, or its
 * local id before upload).
 */
public class PlannedDose implements IListable {

    private Long id;
    private long happenedAt;
    /** Not-null value. */
    private String medication;
    private boolean taken;
    private boolean prescribed;
    private Long targetId;

    public PlannedDose() {
    }

    public PlannedDose(Long id, long happenedAt, String medication, boolean taken, boolean prescribed, Long targetId) {
        this.id = id;
        this.happenedAt = happenedAt;
        this.medication = medication;
        this.taken = taken;
        this.prescribed = prescribed;
        this.targetId = targetId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getHappenedAt() {
        return happenedAt;
    }

    public void setHappenedAt(long happenedAt) {
        this.happenedAt = happenedAt;
    }

    /** Not-null value. */
    public String getMedication() {
        return medication;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMedication(String medication) {
        this.medication = medication;
    }

    public boolean getTaken() {
        return taken;
    }

    public void setTaken(boolean taken) {
        this.taken = taken;
    }

    public boolean getPrescribed() {
        return prescribed;
    }

    public void setPrescribed(boolean prescribed) {
        this.prescribed = prescribed;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    // KEEP METHODS - put your custom methods here
    /**
     * A dose of the prescription's medication at happenedAt that only lives in memory, not yet
     * taken.
     */
    public PlannedDose(long happenedAt, Prescription prescription) {
        this.happenedAt = happenedAt;
        this.medication = prescription.getMedication();
        this.prescribed = true;
        this.taken = false;
    }

    public DateTime getDateTime() {
        return new DateTime(happenedAt);
    }

    /**
     * A log marks the dose as taken by that log; null marks it as not taken.
     */
    public void updateFromDoseLog(OALog doseLog) {
        if (doseLog != null) {
            taken = true;
            targetId = doseLog.getPlatformId() != null ? doseLog.getPlatformId() : doseLog.getId();
        } else {
            taken = false;
            targetId = null;
        }
    }

    /**
     * Local id of the dose prescription for this medication (matched ignoring case), or null when
     * there is none.
     */
    public Long getPrescriptionId(Context context) {
        List<Prescription> prescriptions = OAGreenDao.getDaoSession(context).getPrescriptionDao().queryRaw(
                "WHERE " + PrescriptionDao.Properties.Medication.columnName + "=? COLLATE NOCASE AND "
                        + PrescriptionDao.Properties.Type.columnName + "=?",
                medication, Prescription.PRESCRIPTION_TYPE.DOSE.toString());
        return prescriptions.isEmpty() ? null : prescriptions.get(0).getId();
    }

    /**
     * What opens on edit is the prescription of this dose.
     */
    public Long getEditableId(Context context) {
        return getPrescriptionId(context);
    }

    @Override
    public Long getEditableId() {
        return id;
    }

    @Override
    public int getImageResId() {
        return R.drawable.ic_dose_circle;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return ILoggableItem.LOGGABLE_TYPE.DOSE_LOG.getTitle(context);
    }

    @Override
    public CharSequence getSummary(Context context) {
        return MedicationManager.fetchShortname(context, medication);
    }

    @Override
    public String getFormattedDate(Context context) {
        return getDateTime().toString(OADateUtils.getTimeFormat(context));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeLong(dest, id);
        ParcelableUtils.writeLong(dest, happenedAt);
        ParcelableUtils.writeString(dest, medication);
        ParcelableUtils.writeBoolean(dest, taken);
        ParcelableUtils.writeBoolean(dest, prescribed);
        ParcelableUtils.writeLong(dest, targetId);
    }

    private PlannedDose(Parcel in) {
        id = ParcelableUtils.readLong(in);
        happenedAt = ParcelableUtils.readLong(in);
        medication = ParcelableUtils.readString(in);
        taken = ParcelableUtils.readBoolean(in);
        prescribed = ParcelableUtils.readBoolean(in);
        targetId = ParcelableUtils.readLong(in);
    }

    public static final Parcelable.Creator<PlannedDose> CREATOR = new Parcelable.Creator<PlannedDose>() {
        @Override
        public PlannedDose createFromParcel(Parcel in) {
            return new PlannedDose(in);
        }

        @Override
        public PlannedDose[] newArray(int size) {
            return new PlannedDose[size];
        }
    };
    // KEEP METHODS END

}
