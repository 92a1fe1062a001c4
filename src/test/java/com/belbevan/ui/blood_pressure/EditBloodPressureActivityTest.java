/*
 * Walks the blood pressure form as a user would. The sentence's links for systolic, diastolic and
 * day each open a picker. The saved log must carry the picked values and yesterday's date. The
 * test first keeps clear of midnight so that today and yesterday cannot shift while it runs.
 */
package com.belbevan.ui.blood_pressure;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonObject;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditBloodPressureActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void systolicDiastolicAndDayPickedAreSaved() {
        DiaryHost.awayFromMidnight();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.blood@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.blood@example.com", "secret123", () -> true);
        DiaryHost.tap(diary, R.id.action_blood);
        EditBloodPressureActivity editor = AppHost.next(diary);
        TextView sentence = (TextView) editor.findViewById(R.id.form_main_text);
        // Defaults before any change: 100/70 mmHg, today.
        assertEquals("My blood pressure today was 100/70 mmHg", sentence.getText().toString());
        DiaryHost.tapLink(sentence, "100");
        DiaryHost.pickNumber(135);
        DiaryHost.tapLink(sentence, "70");
        DiaryHost.pickNumber(85);
        DiaryHost.tapLink(sentence, "today");
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so Joda's month is reduced by one; for example, March
        // (3) becomes 2.
        calendar.getDatePicker().updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        DiaryHost.tap(calendar.getButton(DialogInterface.BUTTON_POSITIVE));
        // The sentence must reflect all three picks before saving.
        assertEquals("My blood pressure yesterday was 135/85 mmHg", sentence.getText().toString());
        DiaryHost.tap(editor, R.id.form_later_done);

        // Waits until the server holds exactly one log.
        AppHost.waitFor(() -> me.logs().size() == 1);
        JsonObject pressure = me.logs().get(0).getAsJsonObject();
        assertEquals("BloodPressureLog", pressure.get("type").getAsString());
        assertEquals(135, pressure.get("systolic").getAsInt());
        assertEquals(85, pressure.get("diastolic").getAsInt());
        assertEquals("mmHg", pressure.get("units").getAsString());
        // happened_at is in seconds, so it is multiplied by 1000 before being turned into a local
        // date.
        assertEquals(yesterday, new LocalDate(pressure.get("happened_at").getAsLong() * 1000));
    }
}
