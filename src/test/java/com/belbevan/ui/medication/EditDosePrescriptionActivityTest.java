/*
 * Robolectric tests of adding, editing and deleting medications from the health plan, plus a
 * Parcel round trip of OAReminder. Static helpers drive the add screen, some of them public for
 * use by other tests. openAddMedication taps the plan's add button, pickFromCatalog or enterCustom
 * fills the name, pickFrequency picks the reminder spinner row, and dialog fetches the AlertDialog
 * of a tagged DialogFragment. saved reads the local database through PlanHost.db.
 * serverPrescriptions, atServer and icalAtServer read what the server returns to
 * PlanHost.otherDevice. Each UI test first calls PlanHost.signedIn, then polls with
 * AppHost.waitFor for results that arrive later.
 */
package com.belbevan.ui.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.HealthPlanActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditDosePrescriptionActivityTest {

    /** Opens the add screen from the health plan's FAB. */
    public static EditDosePrescriptionActivity openAddMedication() {
        // A fresh plan activity on each call; the caller receives the edit screen that the add
        // button started.
        HealthPlanActivity plan = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
        plan.findViewById(R.id.action_add_medication).performClick();
        return AppHost.next(plan);
    }

    static EditMedicationFragment medicationFragment(EditDosePrescriptionActivity edit) {
        // Looks the fragment up by its tag; yields null if the screen has not added it.
        return (EditMedicationFragment) edit.getSupportFragmentManager().findFragmentByTag("add_medication_fragment_tag");
    }

    /** Types into the name field and taps the first suggestion of the catalog. */
    public static void pickFromCatalog(EditDosePrescriptionActivity edit, String typed) {
        EditMedicationFragment fragment = medicationFragment(edit);
        fragment.mMedicationNameAutocomplete.requestFocus();
        fragment.mMedicationNameAutocomplete.setText(typed);
        ListAdapter suggestions = fragment.mMedicationNameAutocomplete.getAdapter();
        // Suggestions may arrive after setText returns, so this waits until at least one exists.
        AppHost.waitFor(() -> suggestions.getCount() > 0);
        // A throwaway ListView stands in as the dropdown parent; the listener is called directly
        // with position 0, as if the first suggestion were tapped.
        ListView list = new ListView(edit);
        fragment.mMedicationNameAutocomplete.getOnItemClickListener()
                .onItemClick(list, suggestions.getView(0, null, list), 0, suggestions.getItemId(0));
        AppHost.settle(100);
    }

    /** Picks a row of the reminder's frequency spinner (times a day, every X days, weekdays, as needed). */
    public static void pickFrequency(EditDosePrescriptionActivity edit, int position) {
        ((Spinner) edit.findViewById(R.id.reminder_frequency_spinner)).setSelection(position);
        AppHost.settle(100);
    }

    public static AlertDialog dialog(EditDosePrescriptionActivity edit, String tag) {
        // The DialogFragment found by the tag must exist and hold a support AlertDialog, or the
        // cast and lookup throw.
        return (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static JsonArray serverPrescriptions() {
        // Reads through a second device, so it sees what the server holds rather than this
        // device's database.
        return PlanHost.otherDevice().get("api/prescriptions").getAsJsonArray();
    }

    public static Prescription saved(String medicationPrefix) {
        // Returns the first local prescription whose medication starts with the prefix, skipping
        // rows with no medication; returns null when none match.
        for (Prescription p : PlanHost.db().getPrescriptionDao().loadAll()) {
            if (p.getMedication() != null && p.getMedication().startsWith(medicationPrefix)) {
                return p;
            }
        }
        return null;
    }

    /** A reminder handed on in a Parcel keeps its schedule, interval and enabled flag. */
    @Test
    public void aParcelledReminderKeepsItsSchedule() {
        OAReminder reminder = OAReminder.createEmptyOAReminder(7L);
        // The every-X-days mode, interval 3 and the disabled flag all differ from an empty
        // reminder, so finding them in the copy shows they travelled through the parcel.
        reminder.convertToEveryXDays();
        reminder.setInterval(3);
        reminder.setEnabled(false);
        Parcel parcel = Parcel.obtain();
        reminder.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start instead of past the written
        // data.
        parcel.setDataPosition(0);

        OAReminder copy = OAReminder.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isEveryXDays());
        assertEquals(Integer.valueOf(3), copy.getInterval());
        assertFalse(copy.isEnabled());
    }

    @Test
    public void catalogMedicationTakenThreeTimesADayIsUploadedWithItsScheduleAndPlannedDoses() {
        PlanHost.signedIn("ann.medadd@example.com");
        EditDosePrescriptionActivity edit = openAddMedication();
        pickFromCatalog(edit, "ibu");
        ((Spinner) edit.findViewById(R.id.add_medication_quantity)).setSelection(3);
        // Row 0 opens the times-a-day number picker; setting 3 and confirming asks for three daily
        // reminders.
        pickFrequency(edit, 0);
        AlertDialog times = dialog(edit, "number_picker_tag");
        ((NumberPicker) times.findViewById(R.id.numberpicker)).setValue(3);
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        edit.findViewById(R.id.edit_save).performClick();

        // The screen closes at once on save; the upload and the planned doses are then awaited.
        assertTrue(edit.isFinishing());
        AppHost.waitFor(() -> saved("Ibuprofen") != null && saved("Ibuprofen").getPlatformId() != null
                && PlanHost.db().getPlannedDoseDao().count() > 0);
        JsonObject uploaded = serverPrescriptions().get(0).getAsJsonObject();
        assertEquals("DosePrescription", uploaded.get("type").getAsString());
        assertEquals("2.0", uploaded.get("amount").getAsString());
        String ical = uploaded.get("ical").getAsString();
        // Counts the daily rules: splitting on the marker gives one piece more than there are
        // matches, so 3 rules give 4 pieces and 4 - 1 = 3.
        assertEquals(3, ical.split("RRULE:FREQ=DAILY").length - 1);
        // The three times are expected at hours 0, 8 and 16, eight hours apart from midnight.
        assertTrue(ical, ical.contains("BYHOUR=0") && ical.contains("BYHOUR=8") && ical.contains("BYHOUR=16"));
        // Every planned dose must belong to this medication, so no rows exist for anything else.
        assertEquals(PlanHost.db().getPlannedDoseDao().count(), PlanHost.db().getPlannedDoseDao().queryBuilder()
                .where(PlannedDoseDao.Properties.Medication.eq(saved("Ibuprofen").getMedication())).count());
    }

    /** Types a name the catalog lacks and takes it as a custom medication. */
    static void enterCustom(EditDosePrescriptionActivity edit, String name) {
        EditMedicationFragment fragment = medicationFragment(edit);
        fragment.mMedicationNameAutocomplete.requestFocus();
        fragment.mMedicationNameAutocomplete.setText(name);
        AppHost.settle(100);
        // The other button takes the typed text as a custom medication.
        edit.findViewById(R.id.add_medication_other_btn).performClick();
        AppHost.settle(100);
    }

    static JsonObject atServer(String medication) {
        // Returns the first server prescription whose medication equals the text exactly, or null;
        // each loop step fetches the list from the server again.
        for (int i = 0; i < serverPrescriptions().size(); i++) {
            JsonObject prescription = serverPrescriptions().get(i).getAsJsonObject();
            if (medication.equals(prescription.get("medication").getAsString())) {
                return prescription;
            }
        }
        return null;
    }

    static String icalAtServer(String medication) {
        // Throws NullPointerException when atServer finds no match.
        return atServer(medication).get("ical").getAsString();
    }

    @Test
    public void customMedicationsEveryThreeDaysOnWeekdaysAndAsNeededAreUploadedWithTheirSchedules() {
        PlanHost.signedIn("ann.medkinds@example.com");

        EditDosePrescriptionActivity edit = openAddMedication();
        enterCustom(edit, "Fish oil");
        // Row 1 opens the every-X-days setup; after one tap on plus and a confirm through button1,
        // the ical check below expects an interval of 3.
        pickFrequency(edit, 1);
        View interval = ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("every_x_days_setup_tag")).getView();
        interval.findViewById(R.id.every_x_days_plus).performClick();
        AppHost.settle(50);
        interval.findViewById(android.R.id.button1).performClick();
        AppHost.settle(50);
        edit.findViewById(R.id.edit_save).performClick();

        // Each medication gets its own add screen; saves are not awaited in between, only the
        // total of three at the end.
        edit = openAddMedication();
        enterCustom(edit, "Vitamin D");
        Spinner forms = (Spinner) edit.findViewById(R.id.add_medication_other_form);
        forms.setSelection(1);
        AppHost.settle(50);
        // Form row 1 must be Drop; the server names checked below carry the form in parentheses,
        // drop here and tablet for the other two.
        assertEquals("Drop", forms.getSelectedItem());
        ((Spinner) edit.findViewById(R.id.add_medication_quantity)).setSelection(4);
        pickFrequency(edit, 2);
        AlertDialog weekdays = dialog(edit, "weekdays_picker_tag");
        ViewGroup days = (ViewGroup) weekdays.findViewById(R.id.weekdays_container);
        // Children 0 and 3 of the weekday row; child 0 reads Sunday, and the upload is expected to
        // carry BYDAY=SU,WE.
        days.getChildAt(0).performClick();
        days.getChildAt(3).performClick();
        assertEquals("Sunday", ((TextView) days.getChildAt(0)).getText().toString());
        weekdays.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);
        edit.findViewById(R.id.edit_save).performClick();

        edit = openAddMedication();
        enterCustom(edit, "Menthol cream");
        // Row 3, as needed, is expected to upload an empty ical, meaning no schedule.
        pickFrequency(edit, 3);
        edit.findViewById(R.id.edit_save).performClick();

        AppHost.waitFor(() -> serverPrescriptions().size() == 3);
        assertTrue(icalAtServer("Fish oil (tablet)").contains("RRULE:FREQ=DAILY;INTERVAL=3;"));
        assertTrue(icalAtServer("Vitamin D (drop)").contains("RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=SU,WE;"));
        assertEquals("5.0", atServer("Vitamin D (drop)").get("amount").getAsString());
        assertEquals("", icalAtServer("Menthol cream (tablet)"));
    }

    @Test
    public void savedMedicationIsEditedAndDeletedFromTheListAndADuplicateIsRefused() {
        PlanHost.signedIn("ann.mededit@example.com");
        EditDosePrescriptionActivity edit = openAddMedication();
        pickFromCatalog(edit, "ibu");
        pickFrequency(edit, 3);
        edit.findViewById(R.id.edit_save).performClick();
        AppHost.waitFor(() -> saved("Ibuprofen") != null && saved("Ibuprofen").getPlatformId() != null);

        edit = openAddMedication();
        pickFromCatalog(edit, "ibu");
        // Picking a medication already in the plan shows the duplicate notice, and saving then
        // leaves the screen open.
        assertTrue(AppHost.texts(edit).contains("Ibuprofen is already in your health plan"));
        edit.findViewById(R.id.edit_save).performClick();
        assertFalse(edit.isFinishing());

        HealthPlanActivity plan = Robolectric.buildActivity(HealthPlanActivity.class).setup().get();
        GridView grid = (GridView) plan.findViewById(R.id.square_gridview);
        // Tapping the first tile of the plan grid opens the edit screen of the saved prescription.
        grid.performItemClick(null, 0, 0);
        edit = AppHost.next(plan);
        ((Spinner) edit.findViewById(R.id.add_medication_quantity)).setSelection(4);
        edit.findViewById(R.id.edit_save).performClick();
        // Quantity row 4 is expected to upload as 3.0 here; waiting for that value and then
        // checking the count shows the edit replaced the prescription instead of adding one.
        AppHost.waitFor(() -> "3.0".equals(serverPrescriptions().get(0).getAsJsonObject().get("amount").getAsString()));
        assertEquals(1, serverPrescriptions().size());

        grid.performItemClick(null, 0, 0);
        edit = AppHost.next(plan);
        edit.findViewById(R.id.edit_delete).performClick();
        // The delete confirmation is a platform AlertDialog, read through ShadowAlertDialog rather
        // than the tag lookup used for the other dialogs.
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is awaited on the server first, then in the local database; both counts
        // must reach zero.
        AppHost.waitFor(() -> serverPrescriptions().size() == 0);
        AppHost.waitFor(() -> PlanHost.db().getPrescriptionDao().count() == 0);
    }
}
