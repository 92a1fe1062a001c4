/*
 * Shows a two-tab section of medication and therapy prescription lists, with a floating menu to
 * add either kind. A menu click or a HealthPlanStartActionOrder event goes through startAction,
 * which opens the matching editor for a result. The request code it passes lets onActivityResult
 * bring forward the tab for the kind just saved. mClickOriginTutorial carries the tutorial origin
 * into the editor's intent and is reset after each launch. mStartingAction makes onStop collapse
 * the menu once the editor covers this screen.
 */
package com.belbevan.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belbevan.R;
import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.common.fragments.BasePrescriptionListFragment;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.ui.medication.MedicationListFragment;
import com.belbevan.ui.therapy.EditTherapyPrescriptionActivity;
import com.belbevan.ui.therapy.TherapyListFragment;
import com.belbevan.utils.ToastUtils;
import com.belbevan.utils.Utils;

public class HealthPlanActivity extends SectionActivity {

    private static final String TAG = HealthPlanActivity.class.getSimpleName();

    /**
     * Event payload that asks this activity to start an add action by view id, as if that menu
     * button were pressed; the flag is passed on to the editor.
     */
    public static class HealthPlanStartActionOrder {
        final int actionId;
        final boolean invokedFromTutorial;

        public HealthPlanStartActionOrder(int actionId, boolean invokedFromTutorial) {
            this.actionId = actionId;
            this.invokedFromTutorial = invokedFromTutorial;
        }
    }

    /**
     * Set when an editor is launched and cleared in onStop after the menu is collapsed.
     */
    private boolean mStartingAction;

    @Bind(R.id.fab_button)
    FloatingActionsMenu mFloatingActionsMenu;

    /**
     * Whether the next action came from the tutorial. It is set by events or by onExpandFabAction,
     * then read and reset by startAction.
     */
    private boolean mClickOriginTutorial;

    @Override
    protected int getNumberOfTabs() {
        return 2;
    }

    @Override
    public int getFABLayoutResId() {
        return R.layout.layout_fab_care_plan;
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        String title;
        // Any position other than 0 gets the therapy title, which matches getTabFragment, so each
        // title stays paired with its fragment.
        switch (position) {
            case 0:
                title = getString(R.string.medications_tab);
                break;
            default:
                title = getString(R.string.therapy_tab);
                break;
        }
        return title;
    }

    @Override
    protected Fragment getTabFragment(int position) {
        BasePrescriptionListFragment fragment;
        switch (position) {
            case 0:
                fragment = MedicationListFragment.newInstance();
                break;
            default:
                fragment = TherapyListFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Collapsing only after an action was launched leaves the menu as it was when the activity
        // stops for any other reason.
        if (mStartingAction) {
            mStartingAction = false;
            collapseFAB();
        }
    }

    @OnClick({R.id.action_add_medication, R.id.action_add_therapy})
    public void onActionClick(View v) {
        startAction(v.getId());
    }


    /**
     * Starts the ordered action with the tutorial flag from the event, so the editor learns where
     * the request came from.
     */
    public void onEventMainThread(HealthPlanStartActionOrder order) {
        mClickOriginTutorial = order.invokedFromTutorial;
        startAction(order.actionId);
    }

    /**
     * Shows an alert with a contact action that opens an email whose subject carries the error
     * code and the timestamp.
     */
    public void onEventMainThread(final AbstractAddEditSynchronizableRequest.FatalHttpResponse error) {
        ToastUtils.showMessage(this, R.string.fatal_error, ToastUtils.ToastStyle.ALERT,
                R.string.contact, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.sendEmail(HealthPlanActivity.this, "feedback@app.example",
                                getString(R.string.error_subject) + " " + error.errorCode + " " + error.timestamp);
                    }
                });
    }

    @Override
    protected void onExpandFabAction(ExpandFAB expandFAB) {
        super.onExpandFabAction(expandFAB);
        mClickOriginTutorial = expandFAB.originTutorial;
    }

    @Override
    protected void startAction(int id) {
        super.startAction(id);
        // Any id other than the two add buttons leaves intent null, so nothing is launched and the
        // tutorial flag stays set.
        Intent intent = null;
        int requestCode = -1;
        switch (id) {
            case R.id.action_add_medication:
                intent = new Intent(this, EditDosePrescriptionActivity.class);
                // Request codes 1 and 2 are mapped in onActivityResult to tabs 0 and 1.
                requestCode = 1;
                break;
            case R.id.action_add_therapy:
                intent = new Intent(this, EditTherapyPrescriptionActivity.class);
                requestCode = 2;
                break;
        }

        if (intent != null) {
            mStartingAction = true;
            intent.putExtra("extra_origin_tutorial", mClickOriginTutorial);
            // Reset after copying, so a later plain click is not reported as coming from the
            // tutorial.
            mClickOriginTutorial = false;
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: saving a therapy returns requestCode 2 with RESULT_OK, so tab 1, the therapy
        // list, is shown. A cancelled editor changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2)
                showTabIfNeeded(1);
            else if (requestCode == 1)
                showTabIfNeeded(0);
        }
    }

    @Override
    protected void collapseFAB() {
        super.collapseFAB();
        if (null != mFloatingActionsMenu && mFloatingActionsMenu.isExpanded())
            mFloatingActionsMenu.collapse();
    }
}
