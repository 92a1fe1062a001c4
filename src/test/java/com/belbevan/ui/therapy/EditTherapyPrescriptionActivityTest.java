/*
 * Drives the add-therapy editor from the health plan screen under Robolectric, then reads the
 * prescription list back from the server through PlanHost.otherDevice() to check what was
 * uploaded. openAddTherapy opens a fresh editor. therapyFragment and child then find the editor's
 * fragment and its dialog fragments by tag, so a test must bring each dialog up before fetching
 * it. Saving finishes the editor before the upload shows on the server, so each test polls
 * serverTherapy, which gives null until a match exists, and only then asserts on the JSON.
 */
package com.belbevan.ui.therapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import com.belbevan.AppHost;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.ui.HealthPlanActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTherapyPrescriptionActivityTest {

    /**
     * Builds the plan through setup, clicks its add-therapy action, takes the editor from
     * AppHost.next and settles once before returning it.
     */
    static EditTherapyPrescriptionActivity openAddTherapy() {
        HealthPlanActivity plan = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
        plan.findViewById(R.id.action_add_therapy).performClick();
        EditTherapyPrescriptionActivity edit = AppHost.next(plan);
        AppHost.settle(100);
        return edit;
    }

    static Fragment therapyFragment(EditTherapyPrescriptionActivity edit) {
        return edit.getSupportFragmentManager().findFragmentByTag("add_therapy_tag");
    }

    static DialogFragment child(EditTherapyPrescriptionActivity edit, String tag) {
        // findFragmentByTag gives null for a tag not on screen, which the second test asserts;
        // calling getDialog on that null would throw, so fetch only dialogs the flow has opened.
        return (DialogFragment) therapyFragment(edit).getChildFragmentManager().findFragmentByTag(tag);
    }

    static JsonObject serverTherapy(String name) {
        // The list is fetched afresh on each call, so polling this method sees uploads as they
        // arrive.
        JsonArray prescriptions = PlanHost.otherDevice().get("api/prescriptions").getAsJsonArray();
        for (int i = 0; i < prescriptions.size(); i++) {
            JsonObject prescription = prescriptions.get(i).getAsJsonObject();
            JsonArray items = prescription.getAsJsonArray("items");
            // A prescription with no items member or an empty items array is skipped, and only the
            // first item's name is compared.
            if (items != null && items.size() > 0 && name.equals(items.get(0).getAsJsonObject().get("name").getAsString())) {
                return prescription;
            }
        }
        return null;
    }

    @Test
    public void catalogTherapyFilteredByBodyPartIsUploadedWithItsItemAndPlaysItsVideo() {
        PlanHost.signedIn("ann.therapy.plan@example.com");
        EditTherapyPrescriptionActivity edit = openAddTherapy();
        // The warning comes up on the first visit and is accepted before the form is used.
        AlertDialog warning = (AlertDialog) child(edit, "warning_fragment_tag").getDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);

        Spinner filter = (Spinner) edit.findViewById(R.id.therapy_bodypart_filter);
        // Position 3 must be Hand; asserting it first keeps a reordered filter list from selecting
        // another body part.
        assertEquals("Hand", filter.getAdapter().getItem(3));
        filter.setSelection(3);
        ListView catalog = (ListView) edit.findViewById(R.id.therapy_catalog_list);
        // Waits until the filtered catalog holds exactly one entry, which is clicked at position 0
        // and later expected on the server as Finger stretch.
        AppHost.waitFor(() -> catalog.getAdapter().getCount() == 1);
        catalog.performItemClick(null, 0, 0);
        AppHost.settle(50);
        ((Spinner) edit.findViewById(R.id.add_therapy_sets)).setSelection(2);
        ((Spinner) edit.findViewById(R.id.add_therapy_repetitions)).setSelection(11);
        ((Spinner) edit.findViewById(R.id.reminder_frequency_spinner)).setSelection(2);
        // The selections above are zero-based: sets position 2 uploads as 3 series and repetitions
        // position 11 as 12 reps, as asserted below; after reminder position 2 the weekdays picker
        // is fetched.
        AppHost.settle(50);
        AlertDialog weekdays = (AlertDialog) child(edit, "weekdays_picker_tag").getDialog();
        // Child 1 is asserted to be Monday; ticking only it gives BYDAY=MO in the uploaded rule.
        View monday = ((ViewGroup) weekdays.findViewById(R.id.weekdays_container)).getChildAt(1);
        assertEquals("Monday", ((TextView) monday).getText().toString());
        monday.performClick();
        weekdays.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);

        View video = therapyFragment(edit).getChildFragmentManager().findFragmentByTag("video_tag").getView();
        PlanHost.waitWithClock(() -> video.findViewById(R.id.video_play).getVisibility() == View.VISIBLE);
        video.findViewById(R.id.video_play).performClick();
        AppHost.settle(50);
        VideoPlayerActivity player = AppHost.next(edit);
        assertEquals(AppHost.server().getBaseUrl() + "media/therapies/finger_stretch.mp4",
                player.getIntent().getStringExtra("extra_video_url"));
        assertFalse(player.isFinishing());

        // Save finishes the editor at once, before the upload reaches the server.
        edit.findViewById(R.id.edit_save).performClick();
        assertTrue(edit.isFinishing());
        AppHost.waitFor(() -> serverTherapy("Finger stretch") != null);
        JsonObject uploaded = serverTherapy("Finger stretch");
        assertEquals("TherapyPrescription", uploaded.get("type").getAsString());
        JsonObject item = uploaded.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(3, item.get("series").getAsInt());
        assertEquals(12, item.get("reps").getAsInt());
        assertTrue(uploaded.get("ical").getAsString().contains("RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=MO;"));
    }

    @Test
    public void customTherapyIsUploadedAndTheWarningIsNotShownTwice() {
        PlanHost.signedIn("ann.customtherapy@example.com");
        EditTherapyPrescriptionActivity edit = openAddTherapy();
        ((AlertDialog) child(edit, "warning_fragment_tag").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first editor is closed after accepting the warning, so the next one shows whether
        // that acceptance is remembered.
        edit.finish();

        edit = openAddTherapy();
        assertNull(child(edit, "warning_fragment_tag"));
        // Other opens a dialog for a name outside the catalog; the typed name must reach the
        // form's name field.
        edit.findViewById(R.id.therapy_other_btn).performClick();
        AppHost.settle(50);
        AlertDialog name = (AlertDialog) child(edit, "add_custom_therapy_tag").getDialog();
        ((EditText) name.findViewById(R.id.dialog_value)).setText("Wall push-ups");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);
        assertEquals("Wall push-ups", ((EditText) edit.findViewById(R.id.edit_therapy_name)).getText().toString());
        ((Spinner) edit.findViewById(R.id.reminder_frequency_spinner)).setSelection(3);
        // With reminder position 3 selected above, the upload carries an empty ical string, as the
        // last assert checks.
        AppHost.settle(50);
        edit.findViewById(R.id.edit_save).performClick();

        AppHost.waitFor(() -> serverTherapy("Wall push-ups") != null);
        assertEquals("", serverTherapy("Wall push-ups").get("ical").getAsString());
    }
}
