/*
 * Maps a listable item to the screen that presents it and builds the Intent that launches that
 * screen. getPresenterActivity picks the class from the item's concrete type, and for logs and
 * activities also from their log or target type. getIntentToStart then adds extras that depend on
 * both the chosen class and the item type. Both return null when no screen applies, so callers
 * must check.
 */
package com.belbevan.ui.diary;

import android.content.Context;
import android.content.Intent;

import com.belbevan.model.IListable;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.ResourcesActivity;
import com.belbevan.ui.blood_pressure.EditBloodPressureActivity;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.dose.EditDoseActivity;
import com.belbevan.ui.exercise.EditExerciseActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.ui.mood.EditMoodActivity;
import com.belbevan.ui.pain.EditPainActivity;
import com.belbevan.ui.people.message.ConversationActivity;
import com.belbevan.ui.people.profile.ProfileActivity;
import com.belbevan.ui.therapy.EditTherapyLogActivity;
import com.belbevan.ui.therapy.EditTherapyPrescriptionActivity;
import com.belbevan.ui.weight.EditWeightActivity;

import org.joda.time.DateTime;

public class ListablePresenterFactory {
    /**
     * Returns null when no presenter class exists, or when a PlannedDose has no editable id.
     */
    public static Intent getIntentToStart(Context context, IListable listableItem) {
        Class clazz = getPresenterActivity(listableItem);
        Intent intent;
        if (clazz != null) {
            intent = new Intent(context, clazz);
            // Prescription editors receive only the editable id; a PlannedDose resolves its id
            // through the context.
            if (clazz.equals(EditDosePrescriptionActivity.class) ||
                    clazz.equals(EditTherapyPrescriptionActivity.class)) {
                intent.putExtra("extra_editable_id",
                        listableItem instanceof PlannedDose ?
                                ((PlannedDose) listableItem).getEditableId(context) :
                                listableItem.getEditableId());
            } else {
                // Screens opened for a pending reminder receive the reminder id and the moment it
                // was triggered.
                if (listableItem instanceof PendingPrescription) {
                    intent.putExtra("extra_reminder_id", listableItem.getEditableId());
                    intent.putExtra("extra_triggered_at", ((PendingPrescription) listableItem).getTimestamp());
                } else if (listableItem instanceof PlannedDose) {
                    //no editable id: nothing to open
                    if (((PlannedDose) listableItem).getEditableId(context) == null) {
                        intent = null;
                    } else {
                        intent.putExtra("extra_reminder_id", ((PlannedDose) listableItem).getEditableId(context));
                        // The trigger time is capped at now: a dose planned for later reports the
                        // current time, and a past dose keeps its planned time.
                        intent.putExtra("extra_triggered_at", Math.min(listableItem.getHappenedAt(), DateTime.now().getMillis()));
                        intent.putExtra("extra_hide_later", true);
                    }
                } else {
                    // Logs and timeline activities pass only their editable id.
                    intent.putExtra("extra_editable_id", listableItem.getEditableId());
                }
            }
        } else {
            intent = null;
        }

        return intent;
    }

    /**
     * Returns null for null input, logs of none of the listed types, past prescriptions that are
     * not doses, and activity targets that are unparseable or not in the switch.
     */
    public static Class getPresenterActivity(IListable listableItem) {
        if (listableItem == null) {
            return null;
        } else if (listableItem instanceof OALog) {
            OALog log = (OALog) listableItem;
            // The checks run in order, so a log matching several predicates opens the first
            // matching screen.
            if (log.isExerciseLog()) {
                return EditExerciseActivity.class;
            } else if (log.isWeightLog()) {
                return EditWeightActivity.class;
            } else if (log.isDoseLog()) {
                return EditDoseActivity.class;
            } else if (log.isPainLog()) {
                return EditPainActivity.class;
            } else if (log.isTherapyLog()) {
                return EditTherapyLogActivity.class;
            } else if (log.isMoodLog()) {
                return EditMoodActivity.class;
            } else if (log.isBloodPressureLog()) {
                return EditBloodPressureActivity.class;
            }
        } else if (listableItem instanceof PendingPrescription) {
            //Pending prescription of future, simply edit it.
            if (!((PendingPrescription) listableItem).isInThePast()) {
                return EditDosePrescriptionActivity.class;
            } else {
                //Past pending prescription: only doses can be logged
                if (((PendingPrescription) listableItem).getType().equals(Prescription.PRESCRIPTION_TYPE.DOSE.toString())) {
                    return EditDoseActivity.class;
                }
            }
        } else if (listableItem instanceof PlannedDose) {
            // Planned doses always open the dose editor; getIntentToStart adds the reminder
            // extras.
            return EditDoseActivity.class;
        } else if (listableItem instanceof Activity) {
            try {
                // An IllegalArgumentException from fromString is caught below, and the method then
                // returns null.
                Activity.TARGET_TYPE targetType = Activity.TARGET_TYPE.fromString(((Activity) listableItem).getTargetType());
                switch (targetType) {
                    case DOSE_LOG:
                        return EditDoseActivity.class;
                    case EXERCISE_LOG:
                        return EditExerciseActivity.class;
                    case WEIGHT_LOG:
                        return EditWeightActivity.class;
                    case PAIN_LOG:
                        // Pain-log activities open the body screen rather than the pain editor.
                        return BodyActivity.class;
                    case DOSE_PRESCRIPTION:
                        return EditDosePrescriptionActivity.class;
                    case THERAPY_PRESCRIPTION:
                        return EditTherapyPrescriptionActivity.class;
                    case MESSAGE:
                        return ConversationActivity.class;
                    case RELATIONSHIP:
                        return ProfileActivity.class;
                    case ACCOUNT:
                        return ResourcesActivity.class;
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }

        return null;
    }
}
