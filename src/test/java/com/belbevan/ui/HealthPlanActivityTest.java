/*
 * Checks the health plan screen against prescriptions from the server. A sync loads one dose
 * prescription and one therapy prescription posted from another device, and the medication and
 * therapy tabs show them. A push announcing the dose's deletion then removes it locally and shows
 * a notice. The fragment helper returns the first attached fragment of a type, so a tab must be
 * selected and the looper settled before it is called.
 */
package com.belbevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.async.push.FCMListenerService;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.ui.medication.MedicationListFragment;
import com.belbevan.ui.therapy.TherapyListFragment;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthPlanActivityTest {

    @Test
    public void listsShowThePlanAndAMedicationDeletedAtTheServerIsNoticedAfterSync() {
        PlanHost.signedIn("ann.lists@example.com");
        // The id the server returns is kept, both to delete this prescription and to name it in
        // the push.
        long dose = PlanHost.otherDevice().post("api/prescriptions",
                "{\"type\":\"DosePrescription\",\"medication\":\"Naproxen sodium 220mg Tablet\",\"amount\":\"1\","
                        + "\"units\":\"tablet\",\"form\":\"Tablet\",\"ical\":\"\"}").get("id").getAsLong();
        PlanHost.otherDevice().post("api/prescriptions", "{\"type\":\"TherapyPrescription\",\"ical\":\"\","
                + "\"items\":[{\"type\":\"TherapyItem\",\"name\":\"Knee bends\",\"series\":3,\"reps\":10}]}");
        // Runs the sync to completion, then waits until both prescriptions are stored locally.
        HostServices.runToEnd(SynchronizationService.class, new Intent(PlanHost.app(), SynchronizationService.class));
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 2);

        HealthPlanActivity plan = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
        AppHost.settle(100);
        assertTrue(AppHost.texts(plan).contains("Naproxen"));
        ((TabLayout) plan.findViewById(R.id.section_tabs)).getTabAt(1).select();
        AppHost.settle(100);
        // The therapy tab's empty-list view is tapped before its texts are checked for the
        // exercise name.
        fragment(plan, TherapyListFragment.class).getView().findViewById(R.id.square_list_empty).performClick();
        AppHost.settle(100);
        assertTrue(AppHost.texts(plan).contains("Knee bends"));

        // The dose is deleted at the server first, so the push below describes a change the server
        // already has.
        PlanHost.otherDevice().call("DELETE", "api/prescriptions/" + dose, null);
        // The push carries the signed-in username and a timestamp one second past now, in seconds
        // rather than milliseconds.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("username", SignInPreferences.getUsername(PlanHost.app()))
                .putExtra("category", "Prescription")
                .putExtra("verb", "destroy")
                .putExtra("actor", "dr.lee")
                .putExtra("target_type", "DosePrescription")
                .putExtra("target_id", String.valueOf(dose))
                .putExtra("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + 1));
        // The listener service is created and handed the push directly, with start id 1.
        Robolectric.buildService(FCMListenerService.class, push).create().startCommand(0, 1);
        // Only the therapy prescription remains once the push is handled.
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 1);
        ((TabLayout) plan.findViewById(R.id.section_tabs)).getTabAt(0).select();
        AppHost.settle(100);

        MedicationListFragment medications = fragment(plan, MedicationListFragment.class);
        assertFalse(AppHost.texts(plan).contains("Naproxen"));
        // The notice is looked up by tag among the medication fragment's child fragments; its
        // message must name the removed drug.
        DialogFragment notice = (DialogFragment) medications.getChildFragmentManager()
                .findFragmentByTag("deleted_prescriptions_tag");
        assertEquals("These medications were removed from your health plan: Naproxen", ((TextView)
                notice.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(HealthPlanActivity plan, Class<T> type) {
        // Returns the first match in the manager's list; if there is none, the test fails with the
        // type's simple name.
        for (Fragment fragment : plan.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }
}
