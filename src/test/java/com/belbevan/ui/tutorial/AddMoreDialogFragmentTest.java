package com.belbevan.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.preferences.TutorialPreferences;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.login.InitialActivity;
import com.belbevan.ui.login.LauncherActivity;
import com.belbevan.ui.login.RegisterActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.ui.medication.MedicationListFragment;
import com.belbevan.ui.tutorial.steps.TutorialStep;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddMoreDialogFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.settle(50);
    }

    /**
     * Lets the clock run, so posted delays, layout passes and animations happen.
     */
    private static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.settle(50);
    }

    /**
     * Lets the screen draw its frames for the given time, as the device does while the drawer
     * slides.
     */
    private static void frames(Activity activity, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        AppHost.settle(50);
    }

    /**
     * Registers from the welcome screen, lands on the health plan, opens the medication editor
     * from the FAB and comes back from it without saving: the add-more dialog shows.
     */
    private static HealthPlanActivity registerAndComeBackFromTheEditor(String email) {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        InitialActivity initial = AppHost.next(launcher);
        initial.findViewById(R.id.initial_register).performClick();
        RegisterActivity register = AppHost.next(initial);
        ((TextView) register.findViewById(R.id.edit_account_name)).setText("Tara Tutorial");
        ((TextView) register.findViewById(R.id.edit_account_email)).setText(email);
        ((TextView) register.findViewById(R.id.edit_account_email_second)).setText(email);
        ((TextView) register.findViewById(R.id.edit_account_password)).setText("secret123");
        ((CheckBox) register.findViewById(R.id.edit_account_checkbox_terms_and_privacy)).setChecked(true);
        register.findViewById(R.id.edit_account_button).performClick();
        AppHost.waitFor(register::isFinishing);

        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(HealthPlanActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HealthPlanActivity> controller = Robolectric.buildActivity(HealthPlanActivity.class, next).setup();
        HealthPlanActivity healthPlan = controller.get();
        healthPlan.findViewById(R.id.action_add_medication).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(healthPlan).getNextStartedActivityForResult();
        assertEquals(EditDosePrescriptionActivity.class.getName(), editor.intent.getComponent().getClassName());
        controller.pause().stop();
        shadowOf(healthPlan).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        elapse(100);
        return healthPlan;
    }

    private static AddMoreDialogFragment addMoreDialog(HealthPlanActivity healthPlan) {
        for (Fragment fragment : healthPlan.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MedicationListFragment) {
                return (AddMoreDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("add_more_tag");
            }
        }
        throw new AssertionError("No medication list");
    }

    @Test
    public void addMoreLeadsToAddingAMedicationFromTheTutorial() {
        HealthPlanActivity healthPlan = registerAndComeBackFromTheEditor("tara.addmore@example.com");
        AddMoreDialogFragment addMore = addMoreDialog(healthPlan);
        assertNotNull(addMore);
        TextView message = (TextView) addMore.getDialog().findViewById(android.R.id.message);
        assertEquals(healthPlan.getString(R.string.tutorial_add_more_from_meds_empty), message.getText().toString());

        addMore.getDialog().findViewById(R.id.add_more_medication).performClick();
        AppHost.settle(50);
        ShadowActivity.IntentForResult editor = shadowOf(healthPlan).getNextStartedActivityForResult();
        assertEquals(EditDosePrescriptionActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1, editor.requestCode);
        assertTrue(editor.intent.getBooleanExtra("extra_origin_tutorial", false));
        assertTrue(TutorialPreferences.hasCompletedStep(healthPlan, TutorialStep.ADD_TREATMENT));
        assertFalse(addMore.isAdded());
    }

    @Test
    public void proceedingOpensTheDiaryWithTheDrawerThenTheFabPointer() {
        HealthPlanActivity healthPlan = registerAndComeBackFromTheEditor("tara.proceed@example.com");
        AddMoreDialogFragment addMore = addMoreDialog(healthPlan);
        ((AlertDialog) addMore.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);
        assertTrue(healthPlan.isFinishing());

        DiaryActivity diary = AppHost.next(healthPlan);
        elapse(100);
        assertNotNull(diary.findViewById(R.id.tutorial_open_drawer_container));
        assertNull(diary.findViewById(R.id.tutorial_open_fab_container));

        // The user opens the drawer from the toolbar: the pointer goes and the step is stored.
        Toolbar toolbar = (Toolbar) diary.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(diary, 1000);
        assertTrue(((DrawerLayout) diary.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertNull(diary.findViewById(R.id.tutorial_open_drawer_container));
        assertTrue(TutorialPreferences.hasCompletedStep(diary, TutorialStep.OPEN_DRAWER));

        // Closed, the drawer lets the FAB pointer show at the screen's next layout pass, which
        // Robolectric only runs when asked.
        diary.onBackPressed();
        frames(diary, 1000);
        assertFalse(((DrawerLayout) diary.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        diary.getWindow().getDecorView().requestLayout();
        elapse(100);
        assertNotNull(diary.findViewById(R.id.tutorial_open_fab_container));

        diary.findViewById(R.id.fab_expand_menu_button).performClick();
        elapse(100);
        assertNull(diary.findViewById(R.id.tutorial_open_fab_container));
        assertTrue(TutorialPreferences.hasCompletedTutorial(diary));
    }
}
