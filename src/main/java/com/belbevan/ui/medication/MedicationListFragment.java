/*
 * Shows dose prescriptions as a square grid by answering the hooks of a shared prescription list
 * base class: the adapter, the empty-state drawable and text, the section identifiers and the edit
 * activity to open. Deleted-medication notices arrive as DeletedMedicationsList events, read as a
 * sticky event on resume and received as live events on the main thread. Each notice is passed to
 * the base class's deletion handler.
 */
package com.belbevan.ui.medication;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.belbevan.R;
import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.async.preferences.TutorialPreferences;
import com.belbevan.model.DeletedPrescriptionList;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.common.adapters.SquareGridAdapter;
import com.belbevan.ui.common.fragments.BasePrescriptionListFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MedicationListFragment extends BasePrescriptionListFragment {
	private static final String TAG = MedicationListFragment.class.getSimpleName();

	public static MedicationListFragment newInstance() {
		return new MedicationListFragment();
	}

	@Override
	protected SquareGridAdapter createSquareAdapter(List<Prescription> prescriptionList) {
		return new MedicationGridAdapter(getActivity(), prescriptionList);
	}

	@Override
	protected Prescription.PRESCRIPTION_TYPE getPrescriptionType() {
		return Prescription.PRESCRIPTION_TYPE.DOSE;
	}

	@Override
	protected int getEmptyDrawable() {
		return R.drawable.empty_medications;
	}

	@Override
	protected CharSequence getEmptyText() {
		return getString(R.string.empty_medications);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the sticky event here catches deletions posted while this fragment was not
		// showing; the value is null if no such event has been posted.
		onPrescriptionsDeletedReceived(EventBus.getDefault().getStickyEvent(DeletedMedicationsList.class));
	}

	@Override
	protected void onEmptyClicked() {
		// Until the tutorial preference records a floating-button click, tapping the empty view
		// expands that button instead of taking the default action.
		if (!TutorialPreferences.hasClickedFAB(getActivity())) {
			EventBus.getDefault().post(new SectionActivity.ExpandFAB(true));
		} else {
			super.onEmptyClicked();
		}

	}

	@Override
	protected Class<? extends Activity> getActivityClassToStart() {
		return EditDosePrescriptionActivity.class;
	}

	@Override
	protected SectionViewedPreferences.SECTION getSection() {
		return SectionViewedPreferences.SECTION.MEDICATIONS;
	}

	@Override
	protected String getSectionName() {
		return "Medications";
	}

	public void onEventMainThread(DeletedMedicationsList deletedMedicationsList) {
		onPrescriptionsDeletedReceived(deletedMedicationsList);
	}

	@Override
	protected int getPrescriptionsDeletedResId() {
		return R.string.medications_deleted;
	}

	/**
	 * A separate class gives medication deletions their own event type, since EventBus matches
	 * subscribers and sticky events by class.
	 */
	public static class DeletedMedicationsList extends DeletedPrescriptionList {
	}

	static class MedicationGridAdapter extends SquareGridAdapter {
		public MedicationGridAdapter(Context context, List<Prescription> items) {
			super(context, items);
		}

		@Override
		protected void setCenterText(TextView initialContainer, int position) {
			// Shows the uppercased first character of the display name; for example, "aspirin"
			// gives "A".
			initialContainer.setText(getPrescription(position).getHumanName(getContext()).substring(0, 1).toUpperCase());
		}

		@Override
		protected int getSquareBackground() {
			return R.drawable.bg_medication;
		}

		@Override
		protected String getSubtitle(int position) {
			return getPrescription(position).getHumanName(getContext());
		}
	}
}
