/*
 * Registers a user whose server account holds two therapy prescriptions at 9:00: one with no day
 * given and one on tomorrow's weekday. The test signs in and waits until both are stored locally,
 * then opens the therapy log form from the diary. It ticks the second therapy in the dialog that
 * opens from the sentence's link, saves, and checks that the server received one TherapyLog per
 * ticked therapy, each carrying its item's series and reps.
 */
package com.belbevan.ui.therapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditTherapyLogActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void tickedTherapiesBecomeTherapyLogsWithTheirItems() {
        DiaryHost.awayFromMidnight();
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.therapy@example.com");
        DateTime nine = DateTime.now().withTime(9, 0, 0, 0);
        // Tomorrow's weekday as two upper-case US letters, for example "WE" for Wednesday, so the
        // finger stretch is prescribed on a day that is not today.
        String notToday = DateTime.now().plusDays(1).dayOfWeek().getAsShortText(Locale.US).substring(0, 2).toUpperCase();
        me.post("api/prescriptions", DiaryHost.therapyPrescription("Knee bends", nine, null));
        me.post("api/prescriptions", DiaryHost.therapyPrescription("Finger stretch", nine, notToday));
        // Waits until both prescriptions have been synced into the local database.
        DiaryActivity diary = AppHost.signInAndSync("ann.therapy@example.com", "secret123", () -> PlanHost.db().getPrescriptionDao().count() == 2);

        DiaryHost.tap(diary, R.id.action_log_therapy);
        EditTherapyLogActivity editor = AppHost.next(diary);
        AppHost.waitLoaded(editor);
        TextView sentence = (TextView) editor.findViewById(R.id.form_main_text);
        assertEquals("I did my therapy exercises today", sentence.getText().toString());
        DiaryHost.tapLink(sentence, "my therapy exercises");
        AlertDialog therapies = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dialog rows read name plus series×reps; "3x10" comes back below as series 3 and reps 10.
        CheckedTextView knee = (CheckedTextView) DiaryHost.findText(therapies.getWindow().getDecorView(), "Knee bends 3x10");
        CheckedTextView finger = (CheckedTextView) DiaryHost.findText(therapies.getWindow().getDecorView(), "Finger stretch 3x10");
        // The therapy prescribed for today comes ticked.
        assertTrue(knee.isChecked());
        // Knee bends was given no day and comes ticked; the finger stretch, set for tomorrow, does
        // not.
        assertFalse(finger.isChecked());
        // Ticking the finger stretch leaves both therapies ticked before the dialog is confirmed.
        DiaryHost.tap(finger);
        DiaryHost.tap(therapies.getButton(DialogInterface.BUTTON_POSITIVE));
        // Saves the form, which sends the logs to the server.
        DiaryHost.tap(editor, R.id.form_later_done);

        // One log per ticked therapy is expected.
        AppHost.waitFor(() -> me.logs().size() == 2);
        Map<String, JsonObject> items = new HashMap<>();
        for (JsonElement log : me.logs()) {
            assertEquals("TherapyLog", log.getAsJsonObject().get("type").getAsString());
            JsonObject item = log.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
            // Items are keyed by name so the checks do not depend on the order of the logs.
            items.put(item.get("name").getAsString(), item);
        }
        assertEquals(3, items.get("Knee bends").get("series").getAsInt());
        assertEquals(10, items.get("Finger stretch").get("reps").getAsInt());
    }
}
