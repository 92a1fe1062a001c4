/*
 * Shows a dialog that lists therapy prescriptions as checkable rows so the user can mark which
 * ones were completed. The wrapper list comes from the fragment arguments, or from saved state
 * after recreation, and is saved again in onSaveInstanceState so that toggles survive. Each row's
 * tag holds its prescription id, which links a click back to its wrapper and updates
 * userCompleted. Pressing OK posts the whole list, with the changed flags, on the default
 * EventBus; both buttons close the dialog.
 */
package com.belbevan.ui.therapy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TherapySelectorDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener,
        View.OnClickListener {

    @Bind(R.id.therapies_selector_container) LinearLayout mTherapiesContainer;

    private ArrayList<TherapyPrescriptionWrapper> mTherapyWrappers;

    public static TherapySelectorDialogFragment newInstance(ArrayList<TherapyPrescriptionWrapper> therapyWrapper) {
        TherapySelectorDialogFragment fragment = new TherapySelectorDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("extra_therapy_wrapper", therapyWrapper);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sorts by therapy name in descending order; createViews then inserts each row at the top, so
     * the dialog shows the names ascending. For "Arm", "Back", "Core", the list becomes Core,
     * Back, Arm, and the rows end up as Arm, Back, Core.
     */
    private void sortWrapperList() {
        Collections.sort(mTherapyWrappers, new Comparator<TherapyPrescriptionWrapper>() {
            @Override
            public int compare(TherapyPrescriptionWrapper lhs, TherapyPrescriptionWrapper rhs) {
                return rhs.prescription.getTherapyName(getActivity()).compareTo(lhs.prescription.getTherapyName(getActivity()));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the list is set before onCreateDialog builds the rows from it.
        readArguments(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_therapies)
                .setPositiveButton(android.R.string.ok, this)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, this)
                .setView(createTherapiesView())
                .create();
    }

    private View createTherapiesView() {
        final View view = inflateView(LayoutInflater.from(getActivity()), null, R.layout.dialog_fragment_therapies);

        // With no wrapper list, the container is left without rows.
        if (mTherapyWrappers != null) {
            sortWrapperList();
            createViews();
        }

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                EventBus.getDefault().post(mTherapyWrappers);
                break;
        }
        dismiss();
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle arguments;
        // Saved state takes precedence over the arguments because it holds the userCompleted
        // changes made before recreation.
        if (savedInstanceState == null) {
            arguments = getArguments();
        } else {
            arguments = savedInstanceState;
        }

        if (arguments != null) {
            mTherapyWrappers = arguments.getParcelableArrayList("extra_therapy_wrapper");
        }
    }

    private void createViews() {
        final LayoutInflater li = LayoutInflater.from(getActivity());
        CheckedTextView checkedTextView;

        for (int i = 0; i < mTherapyWrappers.size(); i++) {
            checkedTextView = (CheckedTextView) li.inflate(R.layout.item_therapy_checked, mTherapiesContainer, false);
            // A row starts checked when its wrapper's userCompleted is set, which at first equals
            // whether the prescription has an instance today.
            checkedTextView.setChecked(mTherapyWrappers.get(i).userCompleted);
            checkedTextView.setText(createCheckViewText(getActivity(), mTherapyWrappers.get(i).prescription));
            checkedTextView.setTag(mTherapyWrappers.get(i).prescription.getId());
            checkedTextView.setOnClickListener(this);
            mTherapiesContainer.addView(checkedTextView, 0);
        }
    }

    /**
     * Produces the row text as the therapy name, a space, then the sets text, for example "Squats
     * 3x10".
     */
    public static CharSequence createCheckViewText(Context context, Prescription prescription) {
        StringBuilder sb = new StringBuilder(prescription.getTherapyName(context));
        sb.append(" ");
        sb.append(prescription.getTherapySets(context));
        return sb;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("extra_therapy_wrapper", mTherapyWrappers);
    }

    @Override
    public void onClick(View v) {
        ((CheckedTextView) v).toggle();
        // The row's checked state is the source; its new value is copied into the matching
        // wrapper.
        TherapyPrescriptionWrapper wrapper = findWrapperByPrescriptionId((Long) v.getTag());
        if (wrapper != null) {
            wrapper.userCompleted = ((CheckedTextView) v).isChecked();
        }
    }

    private TherapyPrescriptionWrapper findWrapperByPrescriptionId(Long id) {
        // Linear search by prescription id; it returns null when no wrapper matches, and the click
        // then only toggles the view.
        for (int i = 0; i < mTherapyWrappers.size(); i++) {
            if (mTherapyWrappers.get(i).prescription.getId().equals(id)) {
                return mTherapyWrappers.get(i);
            }
        }
        return null;
    }
}
