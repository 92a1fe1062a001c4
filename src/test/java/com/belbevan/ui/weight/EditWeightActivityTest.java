/*
 * Logs weights through the weight editor, then checks the WeightLog that another registered client
 * reads from the server. The amount must arrive as a dot-decimal string, with units that depend on
 * the locale @Config sets. pickWeight fills the weight dialog opened from a link in the editor's
 * sentence. The link is found by its current text: the unit word before a weight is chosen, the
 * weight itself after.
 */
package com.belbevan.ui.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditWeightActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void weightTypedWithCommaIsSavedInKilograms() {
        // Under German the link reads kilograms, and the comma in 82,5 is uploaded as "82.5" in
        // kg.
        JsonObject weight = logWeight("ann.weight@example.com", "kilograms", "82,5");
        assertEquals("82.5", weight.get("amount").getAsString());
        assertEquals("kg", weight.get("units").getAsString());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void weightIsInPoundsWhereTheLocaleUsesThem() {
        // Under US English the link reads pounds, and the unit uploaded is lbs.
        JsonObject weight = logWeight("ann.weight.lb@example.com", "pounds", "176.4");
        assertEquals("176.4", weight.get("amount").getAsString());
        assertEquals("lbs", weight.get("units").getAsString());
    }

    @Test
    public void withoutAWeightDoneShowsItsMessageAndSavesNothing() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.weight.empty@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.weight.empty@example.com", "secret123", () -> true);
        DiaryHost.tap(diary, R.id.action_weight);
        EditWeightActivity editor = AppHost.next(diary);
        Button done = (Button) editor.findViewById(R.id.form_later_done);
        // Done starts disabled; it is tapped anyway, and a message must show while the editor
        // stays open.
        assertFalse(done.isEnabled());
        DiaryHost.tap(done);
        AppHost.settle(300);
        assertTrue(AppHost.texts(editor).contains("Please enter your weight"));
        assertFalse(editor.isFinishing());
        // Nothing may be stored, locally or on the server.
        assertEquals(0, PlanHost.db().getOALogDao().count());
        assertEquals(0, me.logs().size());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void aKilogramWeightEditedInPoundsIsSavedInPounds() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.weight.edit@example.com");
        // An 80 kg weight logged an hour ago, synced before the editor opens on it.
        me.post("api/logs", DiaryHost.log("WeightLog", "80", DateTime.now().minusHours(1), "\"units\":\"kg\""));
        DiaryActivity diary = AppHost.signInAndSync("ann.weight.edit@example.com", "secret123",
                () -> PlanHost.db().getOALogDao().count() == 1);
        // Opens the editor on that log's local id instead of from the diary.
        Intent open = new Intent(diary, EditWeightActivity.class)
                .putExtra("extra_editable_id", PlanHost.db().getOALogDao().loadAll().get(0).getId());
        EditWeightActivity editor = Robolectric.buildActivity(EditWeightActivity.class, open).setup().get();
        AppHost.waitLoaded(editor);
        // Under US English the stored 80 kg shows as 176.4 pounds (80 × 2.20462 ≈ 176.37), which
        // is the link's text; 180 is typed over it.
        pickWeight(editor, "176.4", "180");
        DiaryHost.tap(editor, R.id.form_later_done);
        // The typed 180 comes back from the server as "180.0", and the log's units change from kg
        // to lbs.
        AppHost.waitFor(() -> me.logs().size() == 1 && "180.0".equals(me.logs().get(0).getAsJsonObject().get("amount").getAsString()));
        assertEquals("lbs", me.logs().get(0).getAsJsonObject().get("units").getAsString());
    }

    @Test
    public void aLoneSeparatorIsNoWeight() {
        OtherDevice.register("Ann Lee", "ann.weight.dot@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.weight.dot@example.com", "secret123", () -> true);
        DiaryHost.tap(diary, R.id.action_weight);
        EditWeightActivity editor = AppHost.next(diary);
        // A lone "." still closes the dialog on OK, yet Done stays disabled.
        assertFalse(pickWeight(editor, "pounds", ".").isShowing());
        assertFalse(((Button) editor.findViewById(R.id.form_later_done)).isEnabled());
    }

    private static JsonObject logWeight(String email, String placeholder, String typed) {
        OtherDevice me = OtherDevice.register("Ann Lee", email);
        DiaryActivity diary = AppHost.signInAndSync(email, "secret123", () -> true);
        DiaryHost.tap(diary, R.id.action_weight);
        EditWeightActivity editor = AppHost.next(diary);
        pickWeight(editor, placeholder, typed);
        DiaryHost.tap(editor, R.id.form_later_done);
        // Waits until the server holds the one log this account uploaded.
        AppHost.waitFor(() -> me.logs().size() == 1);
        JsonObject weight = me.logs().get(0).getAsJsonObject();
        assertEquals("WeightLog", weight.get("type").getAsString());
        return weight;
    }

    /** Taps the sentence's weight link, types the weight in its dialog and taps OK. */
    private static AlertDialog pickWeight(EditWeightActivity editor, String link, String typed) {
        DiaryHost.tapLink((TextView) editor.findViewById(R.id.form_main_text), link);
        // The latest dialog is the one the link tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Set as a whole, as keyboards that offer the locale's decimal comma leave it: the app's
        // legacy digits filter (target SDK 22) would drop a comma typed key by key here.
        ((EditText) dialog.findViewById(R.id.edit_weight_input)).setText(typed);
        // The dialog is returned so a caller can check whether OK closed it.
        DiaryHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }
}
