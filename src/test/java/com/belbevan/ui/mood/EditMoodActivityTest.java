/*
 * Checks the mood editor from end to end: a choice made in the editor or in the day's greeting
 * must reach the account's logs on the server. Each test registers an account, signs in, and
 * drives the screens with taps. It then waits for the saved log and checks its type and amount.
 * The empty case checks that Done without a choice keeps the editor open and stores nothing,
 * either locally or remotely.
 */
package com.belbevan.ui.mood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditMoodActivityTest {

    @Before
    public void setUp() {
        // Each test then registers its own email address, so no account or log carries over from
        // one test to the next.
        AppHost.start();
    }

    @Test
    public void moodPickedFromTheTodayBoxIsSaved() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.mood@example.com");
        // The condition is always true, so sign-in waits for no synced data; the new account has
        // none yet.
        DiaryActivity diary = AppHost.signInAndSync("ann.mood@example.com", "secret123", () -> true);
        DiaryHost.tap(diary.findViewById(R.id.today_mood_box));
        EditMoodActivity editor = AppHost.next(diary);
        TextView sentence = (TextView) editor.findViewById(R.id.form_main_text);
        // Before any choice the sentence holds the neutral word "mood", which is also the link
        // text the next step taps.
        assertEquals("I was in a mood today", sentence.getText().toString());
        DiaryHost.tapLink(sentence, "mood");
        Dialog faces = ShadowDialog.getLatestDialog();
        // The elated face replaces "mood" with "great" in the sentence and is later saved as
        // amount 80.
        DiaryHost.tap(faces.findViewById(R.id.mood_elated));
        assertEquals("I was in a great mood today", sentence.getText().toString());
        DiaryHost.tap(editor, R.id.form_later_done);

        // Waiting for exactly one log means index 0 can only be the mood saved by Done.
        AppHost.waitFor(() -> me.logs().size() == 1);
        JsonObject mood = me.logs().get(0).getAsJsonObject();
        assertEquals("MoodLog", mood.get("type").getAsString());
        // The amount arrives as a string, so it is compared as "80" rather than as a number.
        assertEquals("80", mood.get("amount").getAsString());
    }

    @Test
    public void withoutAMoodDoneShowsItsMessageAndSavesNothing() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.mood.empty@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.mood.empty@example.com", "secret123", () -> true);
        DiaryHost.tap(diary.findViewById(R.id.today_mood_box));
        EditMoodActivity editor = AppHost.next(diary);
        Button done = (Button) editor.findViewById(R.id.form_later_done);
        // With no mood chosen, Done starts disabled.
        assertFalse(done.isEnabled());
        // Tapping it anyway must give the prompt text instead of a save.
        DiaryHost.tap(done);
        AppHost.settle(300);
        assertTrue(AppHost.texts(editor).contains("Please choose your mood"));
        assertFalse(editor.isFinishing());
        // Both counts are checked because a save could fail to reach the server and still leave a
        // local row.
        assertEquals(0, PlanHost.db().getOALogDao().count());
        assertEquals(0, me.logs().size());
    }

    @Test
    public void greetingOfTheDayTakesAQuickMood() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.mood.greeting@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.mood.greeting@example.com", "secret123", () -> true);
        // The next day: the last visit was yesterday.
        OAPreferences.getPrefsEditor(diary).putLong("last_visit_start_of_day",
                DateTime.now().minusDays(1).withTimeAtStartOfDay().getMillis()).commit();
        // Because the stored last visit is the start of yesterday, a diary built now sees the
        // first visit of a new day and shows the greeting.
        DiaryActivity nextDay = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        AppHost.settle(200);
        assertTrue(AppHost.texts(nextDay).contains("How are you today?"));
        DiaryHost.tap(nextDay, R.id.greetings_top_text);
        // The happy face in the greeting saves amount 60, lower than the 80 of the elated face in
        // the editor.
        DiaryHost.tap(nextDay, R.id.mood_happy);
        assertTrue(AppHost.texts(nextDay).contains("Glad to hear you are in a good mood!"));

        AppHost.waitFor(() -> me.logs().size() == 1);
        JsonObject mood = me.logs().get(0).getAsJsonObject();
        assertEquals("MoodLog", mood.get("type").getAsString());
        assertEquals("60", mood.get("amount").getAsString());
        // The today box picks up the greeting's mood, so its bottom line changes without the
        // editor being opened.
        AppHost.waitFor(() -> "You were in a good mood".equals(((TextView) nextDay.findViewById(R.id.today_mood_box)
                .findViewById(R.id.today_box_bottom)).getText().toString()));
    }
}
