/*
 * Seeds one day of prescriptions and logs on the server from a separately registered client, then
 * signs in so the app syncs them. It checks the text and ticks that each Today box shows, and that
 * tapping a box starts its editor. Seeded times are clamped to the current day, so every log and
 * dose counts as today.
 */
package com.belbevan.ui.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.ui.DiaryHost;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.dose.EditDoseActivity;
import com.belbevan.ui.exercise.EditExerciseActivity;
import com.belbevan.ui.mood.EditMoodActivity;
import com.belbevan.ui.therapy.EditTherapyLogActivity;
import com.belbevan.utils.OADateUtils;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void boxesSummariseTodayAndOpenTheirEditors() {
        DiaryHost.awayFromMidnight();
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.today@example.com");
        DateTime now = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
        // Thirty minutes ago, clamped to midnight so it stays today: at 00:10 taken is 00:00, not
        // 23:40 the day before.
        DateTime taken = now.minusMinutes(30).isBefore(now.withTimeAtStartOfDay()) ? now.withTimeAtStartOfDay() : now.minusMinutes(30);
        // Thirty minutes ahead, held at 23:59 when that would roll into tomorrow: at 23:45 next is
        // 23:59, not 00:15.
        DateTime next = now.plusMinutes(30).getDayOfMonth() != now.getDayOfMonth() ? now.withTime(23, 59, 0, 0) : now.plusMinutes(30);
        // Two dose times today, taken and next, which the box shows as "2 doses today" with two
        // ticks.
        me.post("api/prescriptions", DiaryHost.dosePrescription("Ibuprofen 400mg Tablet", taken, next));
        me.post("api/prescriptions", DiaryHost.therapyPrescription("Knee bends", next, null));
        // One dose log at taken, so tick 0 shows taken and tick 1, for next, does not.
        me.post("api/logs", DiaryHost.log("DoseLog", "1", taken, "\"medication\":\"Ibuprofen 400mg Tablet\",\"units\":\"tablet\""));
        // Of the two pain logs 70 is the highest, and the symptoms box shows it as "7".
        me.post("api/logs", DiaryHost.log("PainLog", "70", taken, "\"body\":\"left_knee\""));
        me.post("api/logs", DiaryHost.log("PainLog", "30", taken, "\"body\":\"right_knee\""));
        me.post("api/logs", DiaryHost.log("MoodLog", "60", taken, null));
        me.post("api/logs", DiaryHost.log("ExerciseLog", "30", taken, "\"units\":\"minutes\""));
        me.post("api/logs", DiaryHost.log("TherapyLog", null, taken,
                "\"items\":[{\"name\":\"Knee bends\",\"type\":\"TherapyItem\",\"series\":3,\"reps\":10}]"));

        // Waits until planned doses exist and all six seeded logs are stored locally.
        DiaryActivity diary = AppHost.signInAndSync("ann.today@example.com", "secret123",
                () -> PlanHost.db().getPlannedDoseDao().count() > 0 && PlanHost.db().getOALogDao().count() == 6);

        View dose = diary.findViewById(R.id.today_dose_box);
        assertEquals("Next dose", text(dose, R.id.today_box_top));
        // The expected time is next formatted with the pattern OADateUtils.getTimeFormat gives for
        // the diary.
        assertEquals(next.toString(OADateUtils.getTimeFormat(diary)), text(dose, R.id.today_box_bottom));
        assertEquals("2 doses today", text(dose, R.id.today_box_right_main_text));
        ViewGroup ticks = (ViewGroup) dose.findViewById(R.id.today_dose_tick_container);
        assertEquals(2, ticks.getChildCount());
        assertEquals(R.drawable.dose_taken, shadowOf(((ImageView) ticks.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dose_not_taken, shadowOf(((ImageView) ticks.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals("Well done!", text(diary.findViewById(R.id.today_exercise_box), R.id.today_box_top));
        assertEquals("30 minutes done today", text(diary.findViewById(R.id.today_exercise_box), R.id.today_box_bottom));
        assertEquals("Exercises done today", text(diary.findViewById(R.id.today_therapy_box), R.id.today_box_bottom));
        assertEquals("Highest pain today", text(diary.findViewById(R.id.today_symptoms_box), R.id.today_box_bottom));
        assertEquals("7", text(diary.findViewById(R.id.today_symptoms_box), R.id.today_box_right_main_text));
        assertEquals("You were in a good mood", text(diary.findViewById(R.id.today_mood_box), R.id.today_box_bottom));

        DiaryHost.tap(dose.findViewById(R.id.today_box_left_container));
        Intent editDose = shadowOf(diary).getNextStartedActivity();
        assertEquals(EditDoseActivity.class.getName(), editDose.getComponent().getClassName());
        assertTrue(editDose.getBooleanExtra("origin_today", false));
        // The id the editor must receive is the local row of the seeded prescription, found by its
        // medication; unique() expects a single match.
        Prescription ibuprofen = PlanHost.db().getPrescriptionDao().queryBuilder()
                .where(PrescriptionDao.Properties.Medication.eq("Ibuprofen 400mg Tablet")).unique();
        // The -1 default makes a missing extra fail rather than pass.
        assertEquals((long) ibuprofen.getId(), editDose.getLongExtra("extra_reminder_id", -1));
        assertOpens(diary, R.id.today_exercise_box, EditExerciseActivity.class);
        assertOpens(diary, R.id.today_therapy_box, EditTherapyLogActivity.class);
        assertOpens(diary, R.id.today_symptoms_box, BodyActivity.class);
        assertOpens(diary, R.id.today_mood_box, EditMoodActivity.class);
    }

    private static String text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    /**
     * Taps the whole box and checks the class of the next started intent; getNextStartedActivity
     * removes that intent from the queue, so each check reads the one its own tap started.
     */
    private static void assertOpens(DiaryActivity diary, int box, Class<?> editor) {
        DiaryHost.tap(diary.findViewById(box));
        assertEquals(editor.getName(), shadowOf(diary).getNextStartedActivity().getComponent().getClassName());
    }
}
