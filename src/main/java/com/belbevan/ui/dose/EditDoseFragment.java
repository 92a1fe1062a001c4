/*
 * Builds the editable sentence describing a dose log and lets the user change its medication and
 * quantity through picker dialogs. The wording depends on where the log was opened from and
 * whether a time is shown. While the phrase is built, an empty amount, units or medication on the
 * edited log is filled in and stored. These values come from the reminder's prescription, the only
 * loaded prescription, or the one due next. Dose prescriptions are loaded once into a name array
 * and a matching prescription list that feed the medication picker. Picker results arrive as
 * EventBus events on the main thread and update the log before the phrase is refilled.
 */
package com.belbevan.ui.dose;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.MedicationForm;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.medications.MedicationFormManager;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;
import com.belbevan.ui.common.fragments.pickers.DoubleAsTextPickerDialogFragment;
import com.belbevan.ui.common.fragments.pickers.TextPickerDialogFragment;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.utils.CollectionUtils;
import com.belbevan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class EditDoseFragment extends AbstractEditCardViewFragment<Prescription> {
    private static final String TAG = EditDoseFragment.class.getSimpleName();

    /**
     * Holds human names parallel by index to mPrescriptionList. It is null until medications are
     * first loaded, which is how other methods tell whether loading has happened.
     */
    private String[] mPrescriptionsArray;
    private List<Prescription> mPrescriptionList = new ArrayList<>();

    @Override
    public boolean isValidForm(boolean showError) {
        // A log without a medication is invalid. The alert toast appears only when showError is
        // set, so the same check can run silently.
        if (TextUtils.isEmpty(getEditableItem().getMedication())) {
            if (showError) {
                ToastUtils.showMessage(getActivity(), R.string.validate_medication_blank, ToastUtils.ToastStyle.ALERT);
            }
            return false;
        }
        return true;
    }

    // region Phrase related methods
    @Override
    protected String createPhrase() {
        String phrase;
        // Today-box phrases never show a time. When a reminder exists, it is copied into the log
        // before amount, units and medication are read.
        if (isOriginTodayBox()) {
            String unformattedString = getString(R.string.edit_dose_todaybox);
            // Runs the database query only on the first phrase build, since the array stays
            // non-null afterwards.
            if (medicationsWereNotPreviousLoaded()) {
                fetchMedications();
            }

            if (getOAReminder() != null) {
                getEditableItem().updateFromHealthReminder(getOAReminder());
            }
            // Argument order matters here: getAmount runs before getHumanUnits, so any defaulted
            // amount is already stored when units are pluralised from it.
            phrase =  String.format(unformattedString, getAmount(), getHumanUnits(), getHumanMedication());
        } else {
            // Spontaneous and next-dose logs use the wording with an editable time and may load
            // medications to choose from. A reminder log that passes showReminderTime uses the
            // reminder wording with its time.
            if (isSpontaneousLog() || showReminderTime() || isOriginNextDose()) {
                String unformattedString;
                if (isSpontaneousLog() || isOriginNextDose()) {
                    unformattedString = getString(R.string.edit_dose_spontaneous_editable_time);
                } else {
                    unformattedString = getString(R.string.edit_dose_reminder_with_time);
                }
                if (isSpontaneousLog() || isOriginNextDose()) {
                    if (medicationsWereNotPreviousLoaded()) {
                        fetchMedications();
                    }
                }
                phrase = String.format(unformattedString, getAmount(), getHumanUnits(), getHumanMedication(), getTime());
            } else {
                // Remaining reminder logs show a time only when the base class forces it;
                // otherwise the timeless wording is used.
                if (forceTime()) {
                    String unformattedString = getString(R.string.edit_dose_reminder_with_time);
                    phrase = String.format(unformattedString, getAmount(), getHumanUnits(), getHumanMedication(), getTime());
                } else {
                    String unformattedString = getString(R.string.edit_dose_reminder_timeless);
                    phrase = String.format(unformattedString, getAmount(), getHumanUnits(), getHumanMedication());
                }
            }
        }
        return phrase;
    }


    private boolean medicationsWereNotPreviousLoaded() {
        return mPrescriptionsArray == null;
    }

    @Override
    protected boolean forceTime() {
        return super.forceTime() || isOriginNextDose();
    }

    /**
     * True for a log not opened from the today box whose reminder has a schedule, and which either
     * happened before the start of today or belongs to a schedule taken more than once a day.
     */
    private boolean showReminderTime() {
        return !isOriginTodayBox() && getOAReminder() != null && getOAReminder().getReminder() != null &&
                (DateTime.now().withMillis(getEditableItem().getHappenedAt())
                        .isBefore(DateTime.now().withTimeAtStartOfDay()) ||
                        getOAReminder().getReminder().getTimesPerDay() > 1);
    }

    private void fetchMedications() {
        // Runs synchronously on the calling thread. It selects dose prescriptions that are not
        // deleted locally and whose username is not "blank_username".
        onMedicationsLoaded(OAGreenDao.getDaoSession(getActivity())
                .getPrescriptionDao().queryBuilder()
                .where(PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE.toString()),
                        PrescriptionDao.Properties.Username.notEq("blank_username"),
                        PrescriptionDao.Properties.IsDeletedLocally.eq(false))
                .build().list());
    }

    private void onMedicationsLoaded(List<Prescription> prescriptionList) {
        // Rebuilds both collections together so that index i of the name array always describes
        // index i of the prescription list.
        mPrescriptionsArray = new String[prescriptionList.size()];
        mPrescriptionList.clear();
        for (int i = 0; i < prescriptionList.size(); i++) {
            mPrescriptionList.add(prescriptionList.get(i));
            mPrescriptionsArray[i] = prescriptionList.get(i).getHumanName(getActivity());
        }
        // Only logs whose medication the user may choose refill the phrase, so a freshly loaded
        // list can supply a default medication.
        if (userCanChooseMedications()) {
            fillText(); // force fill of phrase (for medication changes)
        }
    }

    private boolean userCanChooseMedications() {
        return isSpontaneousLog() || isOriginTodayBox();
    }

    // Medication related methods
    private String getHumanMedication() {
        String medication = getEditableItem().getHumanMedication(getActivity());
        if (TextUtils.isEmpty(medication)) {
            // if we have no medication assigned, try to fall-back to the one associated with the
            // reminder we are logging
            // otherwise, just say that we took an unspecified medication
            Prescription singlePrescription = getSinglePrescriptionToUse();
            if (singlePrescription != null) {
                getEditableItem().setMedication(singlePrescription.getMedication());
                medication = getEditableItem().getHumanMedication(getActivity());
            } else {
                medication = getString(R.string.medication);
            }
        }
        return medication;
    }

    // Units related methods
    private String getHumanUnits() {
        String humanUnits;
        // Existing logs and logs that already have units keep their own units. Otherwise the units
        // come from the chosen prescription's form, which is also stored on the log, or from the
        // default medication form, pluralised by the current amount.
        if (isEditMode() || ! TextUtils.isEmpty(getEditableItem().getUnits())) {
            humanUnits = getEditableItem().getHumanUnits(getActivity());
        } else {
            Prescription singlePrescription = getSinglePrescriptionToUse();
            if (singlePrescription != null) {
                getEditableItem().setUnits(singlePrescription.getForm());
                humanUnits = singlePrescription.getHumanUnits(getActivity(), getEditableItem()
                        .getAmountAsFloat());
            } else {
                MedicationForm medicationForm = MedicationFormManager.getDefaultMedicationForm(getActivity());
                humanUnits = medicationForm.getHuman(getEditableItem().getAmountAsFloat());
            }
        }
        return humanUnits;
    }

    // Amount related methods
    private String getAmount() {
        // An empty amount is defaulted and stored on the log: from the prescription's human dose
        // when it has one, otherwise "1".
        if (TextUtils.isEmpty(getEditableItem().getAmount())) {
            Prescription singlePrescription = getSinglePrescriptionToUse();
            if (singlePrescription != null && ! TextUtils.isEmpty
                    (singlePrescription.getHumanDose())) {
                getEditableItem().setAmount(singlePrescription.getHumanDose());
            } else {
                getEditableItem().setAmount("1"); // default amount
            }
        }
        return getEditableItem().getHumanAmount(getActivity());
    }

    /**
     * Priority order: the reminder's prescription, then the only loaded prescription, then the
     * next scheduled one. With fewer than two prescriptions loaded and no reminder, the result is
     * null and callers fall back to generic text or the default form.
     */
    @Nullable
    private Prescription getSinglePrescriptionToUse() {
        // if the log was prescribed by a medication, use that
        // else if we only have one medication in the system, use that
        return (getOAReminder() != null) ? getOAReminder()
                : mPrescriptionList != null ?
                (mPrescriptionList.size() == 1 ? mPrescriptionList.get(0) : getNextDosePrescription())
                    : null;
    }

    /**
     * Starts from the first entry and replaces it with each later one that is not as-needed and
     * has a next instance, when that instance is earlier than the current pick's or the pick has
     * none. Example: next instances 500, null, 300 select the third entry.
     */
    @Nullable
    private Prescription getNextDosePrescription() {
        Prescription prescription;
        // we must have more than one prescription, otherwise method calling is invalid
        if (mPrescriptionList != null && mPrescriptionList.size() > 1) {
            // the one we are going to return
            prescription = mPrescriptionList.get(0);

            // iterate through prescriptions, starting at the 2nd one
            for (int i = 1; i < mPrescriptionList.size(); i++) {
                if (! mPrescriptionList.get(i).isAsNeeded() &&
                        mPrescriptionList.get(i).getNextInstanceAt() != null &&
                        (prescription.getNextInstanceAt() == null ||
                        mPrescriptionList.get(i).getNextInstanceAt()
                                < prescription.getNextInstanceAt())) {
                    // if this one is before the one we are going to return, replace it
                    prescription = mPrescriptionList.get(i);
                }
            }
        } else {
            prescription = null;
        }
        return prescription;
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return OALog.class;
    }
    // endregion

    @Override
    public boolean onSpanClicked(String url) {
        // only handle the medication link when super did not find a match
        boolean consumed;
        // The base class gets the first chance at every link. Only the medication link is handled
        // here; any other unmatched link reports not consumed.
        if (super.onSpanClicked(url)) {
            consumed = true;
        } else if (! TextUtils.isEmpty(url) && url.equals("oa://medication")) {
            onMedicationClicked();
            consumed = true;
        } else {
            consumed = false;
        }
        return consumed;
    }

    private void onMedicationClicked() {
        // With nothing loaded or an empty list, an alert offers to open the dose prescription
        // editor instead of the picker. The click checks getActivity because the fragment may no
        // longer be attached by then.
        if (medicationsWereNotPreviousLoaded() || mPrescriptionsArray.length == 0) {
            ToastUtils.showMessage(getActivity(), R.string.warn_add_medication, ToastUtils
                            .ToastStyle.ALERT,
                    R.string.add, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                startActivity(new Intent(getActivity(), EditDosePrescriptionActivity
                                        .class));
                            }
                        }
                    });
        } else {
            // Preselects the log's current medication by its human name. When no name matches,
            // indexOf gives -1 and the first entry is preselected instead.
            int medicationPosition = Arrays.asList(mPrescriptionsArray).indexOf(getEditableItem().getHumanMedication(getActivity()));
            TextPickerDialogFragment myDiag = TextPickerDialogFragment.newInstance(mPrescriptionsArray, (medicationPosition == -1 ? 0 : medicationPosition));
            myDiag.show(getFragmentManager(), "medication_picker_tag");
        }
    }

    @Override
    protected void onQuantityClicked() {
        // Units that the form manager doesn't recognise fall back to the default medication form.
        MedicationForm medicationForm = MedicationFormManager
                .getMedicationFormByName(getActivity(), getEditableItem().getUnits());
        if (medicationForm == null) {
            medicationForm = MedicationFormManager.getDefaultMedicationForm(getActivity());
        }
        double[] valuesFromMedication = medicationForm.getValuesAsDoubles();

        // get units
        String unitsUnformattedString = "%1$s " + medicationForm.getHumanSingle();
        String pluralUnitsUnformattedString = "%1$s " + medicationForm.getHumanPlural();

        // (defaults) values to be shown
        double[] valuesToShow;
        // A form without its own values uses a fixed list. If the current amount isn't found in
        // whichever list is used, index 1 is preselected, which in the fixed list is the value 1.
        if (valuesFromMedication == null) {
            valuesToShow = new double[]{0.5, 1, 2, 3, 4};
        } else {
            valuesToShow = valuesFromMedication;
        }

        // get default selected item
        int selectedPosition = CollectionUtils.indexOf(valuesToShow, Double
                .valueOf(getEditableItem().getAmount()));
        if (selectedPosition < 0) {
            selectedPosition = 1; // picking the 2nd one as default if the current one isn't found..
        }

        // build fragment
        DoubleAsTextPickerDialogFragment myDiag = DoubleAsTextPickerDialogFragment.newInstance
                (unitsUnformattedString, pluralUnitsUnformattedString, valuesToShow, selectedPosition);
        myDiag.show(getFragmentManager(), "quantity_picker_tag");
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.DOSE_LOG;
    }

    @Override
    protected boolean shouldFetchPreviousLog() {
        // Dose logs never start from a previous log's values.
        return false;
    }

    @SuppressWarnings("unused") // from EventBus
    public void onEventMainThread(TextPickerDialogFragment.TextPickerResult textPickerResult) {
        Prescription newPrescription = null;
        // Matches the picked text against each prescription's human name. With duplicate names the
        // last match wins, since the loop doesn't stop early. An empty result or no match leaves
        // the log unchanged.
        if (!TextUtils.isEmpty(textPickerResult.result)) {
            for (int i = 0; i < mPrescriptionList.size(); i++) {
                if (mPrescriptionList.get(i).getHumanName(getActivity()).equals(textPickerResult
                        .result)) {
                    newPrescription = mPrescriptionList.get(i);
                }
            }
            if (newPrescription != null) {
                updateFromHealthReminder(newPrescription);
            }
        }
    }

    @SuppressWarnings("unused") // from EventBus
    public void onEventMainThread(DoubleAsTextPickerDialogFragment.DoublePickerResult doublePickerResult) {
        // The picked double is formatted with the shared amount format and stored as text. The
        // phrase is then rebuilt so the amount and unit plurals update.
        if (getEditableItem() != null) {
            // update item
            getEditableItem().setAmount(MedicationFormManager.AMOUNT_FORMAT.format(doublePickerResult.result));
            fillText(); // force fill of phrase (for amount and units changes)
        }
    }

}
