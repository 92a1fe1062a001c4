/*
 * Edits one dose-type prescription by hosting a medication fragment in the shared container, plus
 * a reminder fragment once the item exists or a medication has been chosen. Both fragments are
 * found again by their tags. Saving combines the medication fragment's item with the reminder
 * fragment's reminder and sends an add/edit request. Deleting renames the item first and then
 * sends a delete request. Callbacks from the fragments and from an add-new dialog decide when the
 * reminder fragment appears or goes, and expansion status events toggle the save and delete
 * buttons.
 */
package com.belbevan.ui.medication;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belbevan.R;
import com.belbevan.async.spice.requests.prescription.AddEditPrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.DeletePrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.PrescriptionRequestFactory;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.common.AbstractEditActivity;
import com.belbevan.ui.common.fragments.base.AddNewDialogFragment;
import com.belbevan.ui.reminder.EditReminderFragment;

import de.greenrobot.dao.Property;

public class EditDosePrescriptionActivity extends AbstractEditActivity<Prescription> implements AddNewDialogFragment.IAddNewDialogListener, EditMedicationFragment.OnMedicationReminderChangedListener, EditReminderFragment.OnScheduleChangedListener {
	private static final String TAG = EditDosePrescriptionActivity.class.getSimpleName();

	@Override
	protected void addFragments() {
		// An existing item opens with both fragments at once; a new item gets its reminder
		// fragment only after onMedicationReminderSelected.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.add(R.id.edit_fragment_container, EditMedicationFragment.newInstance(getEditableItem()), "add_medication_fragment_tag");
		if (getEditableItem().isPersisted()) {
			addEditReminderFragment(ft);
		}

		ft.commit();
	}

	@Override
	protected Prescription createNewEditableItem() {
		// New items start as enabled dose prescriptions with the X_TIMES_A_DAY schedule.
		Prescription returnValue = new Prescription();
		returnValue.setType(Prescription.PRESCRIPTION_TYPE.DOSE);
		returnValue.setEnabled(true);
		returnValue.setSchedule(OAReminder.SCHEDULE.X_TIMES_A_DAY);
		return returnValue;
	}

	@Override
	protected Class<Prescription> getEditableItemClass() {
		return Prescription.class;
	}

	@Override
	protected Property getPlatformIdProperty() {
		return PrescriptionDao.Properties.PlatformId;
	}

	@Override
	protected Prescription createItemIfValidates() {
		Prescription returnValue;

		// Create current model from UI fields
		OAReminder reminder = null;
		if (findReminderFragment() != null) {
			reminder = findReminderFragment().getReminder();
		}

		EditMedicationFragment medicationFragment = (EditMedicationFragment) getSupportFragmentManager().findFragmentByTag("add_medication_fragment_tag");
		returnValue = medicationFragment.createItem(true);
		if (returnValue != null && reminder != null) {
			returnValue.setReminder(reminder);
		} else {
			returnValue = null;
		}
		return returnValue;
	}

	@Override
	protected void executeRequest(Prescription itemFromFields) {
		AddEditPrescriptionRequest request = PrescriptionRequestFactory.createAddEditRequest(itemFromFields);
		// The null listener means the activity neither waits for nor reacts to the request's
		// outcome.
		getSpiceManager().execute(request, null);
	}

	private EditReminderFragment findReminderFragment() {
		return (EditReminderFragment) getSupportFragmentManager().findFragmentByTag("add_reminder_fragment_tag");
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Add/Edit Medication";
	}

	@Override
	protected void onDeleteItem() {
		if (getEditableItem() != null) {
			// Renaming comes first so the delete request is built from the renamed item.
			getEditableItem().renameMedicationAsDeleted();
			DeletePrescriptionRequest deleteRequest = new DeletePrescriptionRequest(getEditableItem());
			getSpiceManager().execute(deleteRequest, null);
		}
	}

	@Override
	public void onMedicationReminderSelected(Prescription selectedPrescription) {
		if (selectedPrescription != null) {
			// A stored prescription's data is copied into the edited item before the reminder
			// fragment is built, because that fragment is created from the edited item's reminder.
			// The tag check stops a second selection from adding a second reminder fragment.
			if (selectedPrescription.isPersisted()) {
				getEditableItem().update(selectedPrescription);
			}
			if (getSupportFragmentManager().findFragmentByTag("add_reminder_fragment_tag") == null) {
				addEditReminderFragment(getSupportFragmentManager().beginTransaction()).commit();
			}
		}
	}

	@Override
	public void onMedicationReminderRemoved() {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().remove(fm.findFragmentByTag("add_reminder_fragment_tag")).commit();
	}

	private FragmentTransaction addEditReminderFragment(FragmentTransaction ft) {
		ft.add(R.id.edit_fragment_container, EditReminderFragment.newInstance(getEditableItem().getReminder(), getEditableItem().isPersisted()), "add_reminder_fragment_tag");
		return ft;
	}

	@Override
	public void onValueTyped(CharSequence value) {
		// The typed name takes the medication fragment's own custom-medication path.
		EditMedicationFragment fragment = (EditMedicationFragment) getSupportFragmentManager().findFragmentByTag("add_medication_fragment_tag");
		fragment.mMedicationNameAutocomplete.setText(value);
		fragment.onAddMedicationClicked();
	}

	@Override
	public void onDialogCanceled(String valueReturned) {
		// Nothing to do
	}

	/**
	 * EventBus runs this on the main thread. While the medication fragment is expanded, both
	 * buttons are hidden; on collapse, save comes back, and delete comes back only for a stored
	 * item.
	 */
	public void onEventMainThread(ExpansibleFragmentStatus medicationFragmentStatus) {
		if (!medicationFragmentStatus.isExpanded) {
			if (getEditableItem().isPersisted()) {
				showDeleteButton();
			}
			showSaveButton();
		} else {
			hideDeleteButton();
			hideSaveButton();
		}
	}

	@Override
	public void onScheduleChanged(OAReminder.SCHEDULE oldSchedule, OAReminder.SCHEDULE newSchedule) {
		// Nothing to do
	}
}
