/*
 * Wraps one therapy prescription with two flags for the daily therapy check: whether the
 * prescription has an instance today, and whether the user marked it done, which starts equal to
 * the first. The constructor rejects prescriptions that are not therapies. createTherapyLog turns
 * the prescription into a therapy log entry tagged with its name and carrying its therapy items.
 * Wrappers are Parcelable, so lists of them can travel in bundles to and from the selector dialog.
 */
package com.belbevan.ui.therapy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.TherapyItem;
import com.belbevan.utils.ParcelableUtils;

import java.util.List;

import org.joda.time.DateTime;

class TherapyPrescriptionWrapper implements Parcelable {

    private static final String TAG = TherapyPrescriptionWrapper.class.getSimpleName();

    final Prescription prescription;
    /**
     * Computed once at construction and kept through parceling, so it is not refreshed if the day
     * changes while the wrapper exists.
     */
    boolean hasInstanceToday;
    boolean userCompleted;

    public TherapyPrescriptionWrapper(Prescription therapyPrescription) {
        if (!therapyPrescription.isTherapyType()) {
            throw new IllegalArgumentException("This class only accepts therapy prescriptions");
        }
        prescription = therapyPrescription;
        computeHasInstanceToday();
        userCompleted = hasInstanceToday;
    }

    private void computeHasInstanceToday() {
        // Today runs from midnight to 23:59:59.999 in the default time zone, and any instance
        // found in that window counts.
        long dtStart = DateTime.now().withTimeAtStartOfDay().getMillis();
        long dtEnd = DateTime.now().withTime(23, 59, 59, 999).getMillis();
        hasInstanceToday = !prescription.getInstancesForPeriod(dtStart, dtEnd).isEmpty();
    }

    public OALog createTherapyLog(Context context) {
        OALog therapyLog = new OALog();
        therapyLog.setType(ILoggableItem.LOGGABLE_TYPE.THERAPY_LOG);
        therapyLog.setTag(prescription.getTherapyName(context));
        copyTherapyItems(therapyLog);
        return therapyLog;
    }

    protected void copyTherapyItems(OALog therapyLog) {
        if (prescription.getTherapyItems() == null || prescription.getTherapyItems().isEmpty()) {
            return;
        }
        List<TherapyItem> therapyItemList = prescription.getTherapyItems();
        // Sets the id and the prescription id of each item to null before the list is attached to
        // the log.
        for (int i = 0; i < therapyItemList.size(); i++) {
            therapyItemList.get(i).setPrescriptionId(null);
            therapyItemList.get(i).setId(null);
        }
        therapyLog.setTherapyItems(prescription.getTherapyItems());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor: prescription first, then the
        // booleans.
        prescription.writeToParcel(dest, flags);
        ParcelableUtils.writeBoolean(dest, hasInstanceToday);
        ParcelableUtils.writeBoolean(dest, userCompleted);
    }

    private TherapyPrescriptionWrapper(Parcel in) {
        prescription = Prescription.CREATOR.createFromParcel(in);
        hasInstanceToday = ParcelableUtils.readBoolean(in);
        userCompleted = ParcelableUtils.readBoolean(in);
    }

    /**
     * Used to read wrappers back from a Parcel, for instance by getParcelableArrayList in
     * TherapySelectorDialogFragment.
     */
    public static final Parcelable.Creator<TherapyPrescriptionWrapper> CREATOR
            = new Parcelable.Creator<TherapyPrescriptionWrapper>() {
        public TherapyPrescriptionWrapper createFromParcel(Parcel in) {
            return new TherapyPrescriptionWrapper(in);
        }

        public TherapyPrescriptionWrapper[] newArray(int size) {
            return new TherapyPrescriptionWrapper[size];
        }
    };
}
