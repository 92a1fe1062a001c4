/*
 * Shows a tutorial dialog that cannot be cancelled; its message depends on how many dose and
 * therapy prescriptions exist that are not deleted locally. It offers three exits: add medication,
 * add therapy, or proceed to the diary. The two add buttons post a HealthPlanStartActionOrder on
 * the default EventBus, and the positive button starts the diary section through the drawer. Each
 * exit marks the ADD_TREATMENT tutorial step as completed before dismissing, so that preference is
 * written whichever choice is made.
 */
package com.belbevan.ui.tutorial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.preferences.TutorialPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;
import com.belbevan.ui.drawer.DrawerFragment;
import com.belbevan.ui.tutorial.steps.TutorialStep;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

public class AddMoreDialogFragment extends BaseDialogFragment {

    public static AddMoreDialogFragment newInstance() {
        return new AddMoreDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the fragment and the AlertDialog are set as not cancelable, so a back press or an
        // outside touch cannot close the dialog without one of the three exits running.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(createView())
                .setMessage(inferTextResId())
                .setPositiveButton(R.string.add_more_proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceed();
                    }
                }).create();

        // The window is widened to full width after create(), and its height follows the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private View createView() {
        return inflateView(LayoutInflater.from(getActivity()), null, R.layout.dialog_tutorial_add_more);
    }

    /**
     * For example, zero treatments pick the empty message, exactly one picks the first-treatment
     * message, and two or more pick the message offering meds or therapy.
     */
    private int inferTextResId() {
        int resId;
        switch (getNumberOfTreatments()) {
            case 0:
                resId = R.string.tutorial_add_more_from_meds_empty;
                break;
            case 1:
                resId = R.string.tutorial_add_more_first;
                break;
            default:
                resId = R.string.tutorial_add_more_from_meds_or_therapy;
        }
        return resId;
    }

    private int getNumberOfTreatments() {
        QueryBuilder<Prescription> queryBuilder = OAGreenDao.getDaoSession(getActivity()).getPrescriptionDao().queryBuilder();
        // The or-condition is built from the same builder so it can be passed into where; together
        // they count rows not deleted locally whose type is DOSE or THERAPY.
        queryBuilder.where(PrescriptionDao.Properties.IsDeletedLocally.eq(0),
                queryBuilder.or(PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE),
                        PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.THERAPY)));
        // The long count is narrowed to int, and only the cases 0, 1 and more matter to the
        // message.
        return (int) queryBuilder.count();
    }

    @OnClick(R.id.add_more_medication)
    void onMedicationClicked() {
        // The action is posted as an event instead of being started here, so whichever screen
        // subscribes to HealthPlanStartActionOrder carries out the add action.
        EventBus.getDefault().post(new HealthPlanActivity.HealthPlanStartActionOrder(R.id.action_add_medication, true));
        flagTutorialAsCompleted();
        dismiss();
    }

    @OnClick(R.id.add_more_therapy)
    void onTherapyClicked() {
        EventBus.getDefault().post(new HealthPlanActivity.HealthPlanStartActionOrder(R.id.action_add_therapy, true));
        flagTutorialAsCompleted();
        dismiss();
    }

    void proceed() {
        Intent intent = DrawerFragment.createNewSectionIntent(DiaryActivity.class, getActivity());
        // The extra lets the diary screen tell that it was opened from this dialog.
        intent.putExtra("extra_origin_add_more", true);
        DrawerFragment.startNewSection(DiaryActivity.class, getActivity(), intent);
        flagTutorialAsCompleted();
        dismiss();
    }

    private void flagTutorialAsCompleted() {
        TutorialPreferences.flagAsCompleted(getActivity(), TutorialStep.ADD_TREATMENT);
    }
}
