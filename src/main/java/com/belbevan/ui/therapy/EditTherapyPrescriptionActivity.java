/*
 * Add and edit screen for therapy prescriptions. It places the edit fragment under a tag and looks
 * it up by that tag whenever needed. Saving builds the prescription from the fragment, attaches
 * the fragment's therapy items and sends an add/edit request; deleting sends a delete request.
 * EventBus events about the fragment expanding or collapsing show or hide the save and delete
 * buttons.
 */
package com.belbevan.ui.therapy;

import com.belbevan.R;
import com.belbevan.async.spice.requests.prescription.DeletePrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.PrescriptionRequestFactory;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.greendao.TherapyItem;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.common.AbstractEditActivity;
import com.belbevan.ui.medication.ExpansibleFragmentStatus;

import de.greenrobot.dao.Property;

import java.util.List;

public class EditTherapyPrescriptionActivity extends AbstractEditActivity<Prescription> {

    @Override
    protected void addFragments() {
        // The tag given here is the one getTherapyFragment searches for, so the two must match.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_fragment_container,
                        EditTherapyPrescriptionFragment.newInstance(getEditableItem(),
                                // Whether the activity was opened from the tutorial
                                getIntent().getBooleanExtra("extra_origin_tutorial", false)), "add_therapy_tag")
                .commit();
    }

    @Override
    protected void onDeleteItem() {
        getSpiceManager().execute(new DeletePrescriptionRequest(getEditableItem()), null);
    }


    @Override
    protected Prescription createItemIfValidates() {
        Prescription therapy = null;
        if (getTherapyFragment() != null) {
            // If createItem returns null, addTherapyItems returns false and the result stays null.
            therapy = getTherapyFragment().createItem(true);
            if (!addTherapyItems(therapy)) {
                therapy = null;
            }
        }
        return therapy;
    }

    @Override
    public void onBackPressed() {
        // Delegate to the prescription fragment
        EditTherapyPrescriptionFragment fragment = getTherapyFragment();
        // If the fragment is missing or does not consume the event, the default back behavior
        // runs.
        if (fragment == null || !fragment.isBackHandledByFragment()) {
            super.onBackPressed();
        }
    }

    private EditTherapyPrescriptionFragment getTherapyFragment() {
        return (EditTherapyPrescriptionFragment) getSupportFragmentManager().findFragmentByTag("add_therapy_tag");
    }

    @Override
    protected void executeRequest(Prescription therapy) {
        getSpiceManager().execute(
                PrescriptionRequestFactory.createAddEditRequest(therapy),
                null);
    }

    /**
     * Sets the therapy items from the fragment on the given prescription
     *
     * @param therapy Prescription that receives the therapy items
     * @return false if there is no prescription or no fragment
     */
    private boolean addTherapyItems(Prescription therapy) {
        if (therapy != null && getTherapyFragment() != null) {
            List<TherapyItem> therapyItems = getTherapyFragment().createTherapyItems();
            therapy.setTherapyItems(therapyItems);
            return true;
        }
        return false;
    }

    @Override
    protected Prescription createNewEditableItem() {
        Prescription therapy = new Prescription();
        therapy.setType(Prescription.PRESCRIPTION_TYPE.THERAPY);
        // Therapies by default start as disabled
        therapy.setEnabled(false);
        // Every new therapy starts with the X_TIMES_A_DAY schedule.
        therapy.setSchedule(OAReminder.SCHEDULE.X_TIMES_A_DAY);
        return therapy;

    }

    @Override
    protected Class<Prescription> getEditableItemClass() {
        return Prescription.class;
    }

    @Override
    protected Property getPlatformIdProperty() {
        return PrescriptionDao.Properties.PlatformId;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ExpansibleFragmentStatus therapyFragmentStatus) {
        if (!therapyFragmentStatus.isExpanded) {
            // Delete is offered only for items already persisted; save is shown whenever the
            // fragment collapses.
            if (getEditableItem().isPersisted()) {
                showDeleteButton();
            }
            showSaveButton();
        } else {
            // While the fragment is expanded, neither button is visible.
            hideDeleteButton();
            hideSaveButton();
        }
    }

    @Override protected String getAnalyticsScreenName() {
        return "Add/Edit Therapy";
    }
}
