/*
 * Logs an exercise from the diary's today box. The editor opens with its default sentence, Done
 * uploads one ExerciseLog to the account, and the box's top line then changes to Well done!.
 */
package com.belbevan.ui.exercise;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditExerciseActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void exerciseLoggedFromTheTodayBoxCompletesTheGoal() {
        DiaryHost.awayFromMidnight();
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.exercise@example.com");
        // The condition is always true, because no synced data is needed before the box is tapped.
        DiaryActivity diary = AppHost.signInAndSync("ann.exercise@example.com", "secret123", () -> true);
        DiaryHost.tap(diary.findViewById(R.id.today_exercise_box));
        EditExerciseActivity editor = AppHost.next(diary);
        assertEquals("I exercised for at least 30 minutes today",
                ((TextView) editor.findViewById(R.id.form_main_text)).getText().toString());
        DiaryHost.tap(editor, R.id.form_later_done);

        AppHost.waitFor(() -> me.logs().size() == 1);
        assertEquals("ExerciseLog", me.logs().get(0).getAsJsonObject().get("type").getAsString());
        TextView title = (TextView) diary.findViewById(R.id.today_exercise_box).findViewById(R.id.today_box_top);
        // The box title changes only after the save, so it is polled rather than read once.
        AppHost.waitFor(() -> "Well done!".equals(title.getText().toString()));
    }
}
