package com.belbevan.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.drawer.DrawerHost;
import com.belbevan.ui.login.InitialActivity;
import com.belbevan.ui.login.LauncherActivity;
import com.belbevan.ui.login.RegisterActivity;
import com.belbevan.ui.therapy.EditTherapyPrescriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddMoreDialogFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** A new user leaves the medication editor; the health plan offers to add more: a therapy. */
    @Test
    public void afterRegistrationAddMoreLeadsToAddingATherapy() {
        ActivityController<HealthPlanActivity> plan = register("Ada Onboard", "ada.onboard@example.com");
        AlertDialog dialog = addMoreAfterLeaving(plan, R.id.action_add_medication);
        assertEquals(plan.get().getString(R.string.tutorial_add_more_from_meds_empty),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.findViewById(R.id.add_more_therapy).performClick();
        AppHost.settle(100);
        Intent editor = shadowOf(plan.get()).getNextStartedActivity();
        assertEquals(EditTherapyPrescriptionActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("extra_origin_tutorial", false));
        // Asked once only.
        assertNull(addMoreAfterLeaving(plan, R.id.action_add_medication));
    }

    /** Proceeding opens the diary, which points at the drawer, then, once it was opened, at the FAB. */
    @Test
    public void proceedingOpensTheDiaryWithTheDrawerThenTheFabPointer() {
        ActivityController<HealthPlanActivity> plan = register("Bo Onboard", "bo.onboard@example.com");
        addMoreAfterLeaving(plan, R.id.action_add_therapy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        DiaryActivity diary = AppHost.next(plan.get());
        DrawerHost.frames(diary, 100);
        assertNotNull(diary.findViewById(R.id.tutorial_open_drawer_container));
        assertNull(diary.findViewById(R.id.tutorial_open_fab_container));

        DrawerHost.open(diary);
        assertNull(diary.findViewById(R.id.tutorial_open_drawer_container));
        diary.onBackPressed();
        DrawerHost.frames(diary, 600);
        // The pointer is placed on the next layout pass; on a device one soon follows, here nothing
        // else asks for one.
        diary.getWindow().getDecorView().requestLayout();
        DrawerHost.frames(diary, 100);
        assertNotNull(diary.findViewById(R.id.tutorial_open_fab_container));

        diary.findViewById(R.id.fab_expand_menu_button).performClick();
        DrawerHost.frames(diary, 100);
        assertNull(diary.findViewById(R.id.tutorial_open_fab_container));
        // The tutorial is over: the diary points at nothing any more.
        DiaryActivity again = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        DrawerHost.frames(again, 100);
        assertNull(again.findViewById(R.id.tutorial_open_fab_container));
    }

    /**
     * The user opens an editor from the health plan's FAB and comes back without saving; returns
     * the dialog the plan shows then, or null.
     */
    private static AlertDialog addMoreAfterLeaving(ActivityController<HealthPlanActivity> plan, int actionId) {
        HealthPlanActivity activity = plan.get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fab_expand_menu_button).performClick();
        activity.findViewById(actionId).performClick();
        plan.pause().stop();
        Activity editor = AppHost.next(activity);
        editor.onBackPressed();
        plan.restart().start().resume();
        DrawerHost.frames(activity, 200);
        return ShadowDialog.getShownDialogs().size() > dialogs ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Registers through the app from the start and returns the health plan it opens. */
    private static ActivityController<HealthPlanActivity> register(String name, String email) {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        InitialActivity initial = AppHost.next(launcher);
        initial.findViewById(R.id.initial_register).performClick();
        RegisterActivity register = AppHost.next(initial);
        ((TextView) register.findViewById(R.id.edit_account_name)).setText(name);
        ((TextView) register.findViewById(R.id.edit_account_email)).setText(email);
        ((TextView) register.findViewById(R.id.edit_account_email_second)).setText(email);
        ((TextView) register.findViewById(R.id.edit_account_password)).setText("secret123");
        ((CheckBox) register.findViewById(R.id.edit_account_checkbox_terms_and_privacy)).setChecked(true);
        register.findViewById(R.id.edit_account_button).performClick();
        AppHost.waitFor(register::isFinishing);
        return Robolectric.buildActivity(HealthPlanActivity.class, shadowOf(register).getNextStartedActivity()).setup();
    }
}
