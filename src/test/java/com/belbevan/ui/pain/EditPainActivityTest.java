/*
 * Checks that editing an existing pain log from the server updates that same log. A log is posted
 * to the account before sign-in, and the sync stores it locally. The editor opens on the local row
 * and shows the level as a tenth of the stored amount. Two plus taps raise it, and the new amount
 * must replace the old one at the server.
 */
package com.belbevan.ui.pain;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditPainActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void editingOnePainLogUpdatesIt() {
        DiaryHost.awayFromMidnight();
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.pain@example.com");
        me.post("api/logs", DiaryHost.log("PainLog", "70", DateTime.now(), "\"body\":\"left_knee\""));
        // Sign-in waits until the one posted log is stored, so loadAll().get(0) is that log.
        DiaryActivity diary = AppHost.signInAndSync("ann.pain@example.com", "secret123", () -> PlanHost.db().getOALogDao().count() == 1);
        OALog pain = PlanHost.db().getOALogDao().loadAll().get(0);

        // The editor receives the local row id, not the server id.
        EditPainActivity editor = Robolectric.buildActivity(EditPainActivity.class,
                new Intent(diary, EditPainActivity.class).putExtra("extra_editable_id", pain.getId())).setup().get();
        TextView sentence = (TextView) editor.findViewById(R.id.form_main_text);
        // The stored amount 70 shows as 7 out of 10.
        assertEquals("My pain in my Left knee today was 7 out of 10", sentence.getText().toString());
        DiaryHost.tapLink(sentence, "7");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // From 7, two plus taps give 9, so the confirmed level is saved as amount "90".
        DiaryHost.tap(dialog.findViewById(R.id.pain_plus));
        DiaryHost.tap(dialog.findViewById(R.id.pain_plus));
        DiaryHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("My pain in my Left knee today was 9 out of 10", sentence.getText().toString());
        DiaryHost.tap(editor, R.id.form_later_done);

        AppHost.waitFor(() -> "90".equals(me.logs().get(0).getAsJsonObject().get("amount").getAsString()));
        // The server still holds one log, so the edit changed the existing entry and added none.
        assertEquals(1, me.logs().size());
    }
}
