/*
 * Runs the weekly exercise report with the device zone set to New York, off UTC. One synced log on
 * the week's Wednesday makes the report read 1 days. The day picker then clears Wednesday and
 * picks Monday and Sunday, and Done must leave the server with exactly two ExerciseLogs, dated at
 * UTC midnight of those two days. Both default zones are saved per instance and restored after
 * each test.
 */
package com.belbevan.ui.exercise;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExerciseWeeklyReportActivityTest {

    /**
     * Java's and Joda's default zones are process-wide, so both are saved here and put back in
     * tearDown.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final DateTimeZone mJodaZone = DateTimeZone.getDefault();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        DateTimeZone.setDefault(mJodaZone);
    }

    @Test
    public void pickedWeekdaysBecomeExerciseLogsOnADeviceOffUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Both zones are set together so that java.util and Joda code agree on the local zone.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        // The report week runs Monday to Sunday in UTC and ends on the last Sunday, today included.
        LocalDate today = LocalDate.now(DateTimeZone.UTC);
        // Joda numbers Monday 1 to Sunday 7, so % 7 gives 0 on a Sunday. On a Wednesday (3) this
        // steps back 3 days to the last Sunday, and on a Sunday it stays on today.
        LocalDate sunday = today.minusDays(today.getDayOfWeek() % 7);
        LocalDate monday = sunday.minusDays(6);
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.week@example.com");
        // The seeded log is 30 minutes, on Wednesday at noon UTC.
        me.post("api/logs", DiaryHost.log("ExerciseLog", "30",
                monday.plusDays(2).toDateTimeAtStartOfDay(DateTimeZone.UTC).plusHours(12), "\"units\":\"minutes\""));
        DiaryActivity diary = AppHost.signInAndSync("ann.week@example.com", "secret123", () -> PlanHost.db().getOALogDao().count() == 1);

        ExerciseWeeklyReportActivity report = Robolectric.buildActivity(ExerciseWeeklyReportActivity.class,
                new Intent(diary, ExerciseWeeklyReportActivity.class)).setup().get();
        TextView sentence = (TextView) report.findViewById(R.id.form_main_text);
        AppHost.waitFor(() -> sentence.getText().toString().equals("This week I exercised for at least 30 minutes on 1 days"));
        DiaryHost.tapLink(sentence, "1");
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // Day rows are labelled with the full weekday, the day and the short month. Each tap
        // toggles a row, so Wednesday is cleared and Monday and Sunday are picked, giving 2 days.
        DiaryHost.tap(DiaryHost.findText(days.getWindow().getDecorView(), monday.plusDays(2).toString("EEEE, d MMM")));
        DiaryHost.tap(DiaryHost.findText(days.getWindow().getDecorView(), monday.toString("EEEE, d MMM")));
        DiaryHost.tap(DiaryHost.findText(days.getWindow().getDecorView(), sunday.toString("EEEE, d MMM")));
        DiaryHost.tap(days.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("This week I exercised for at least 30 minutes on 2 days", sentence.getText().toString());
        DiaryHost.tap(report, R.id.exercisereport_done);

        Set<Long> expected = new HashSet<>();
        // Expected happened_at values are seconds at UTC midnight. A New York local midnight would
        // be four or five hours later, so these check that the report dates its logs in UTC.
        expected.add(monday.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000);
        expected.add(sunday.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000);
        AppHost.waitFor(() -> expected.equals(days(me.logs())));
    }

    /**
     * Asserts that every log is a 30-minute ExerciseLog and collects happened_at into a set.
     * Duplicate days collapse, and the set matches only once the Wednesday log is gone.
     */
    private static Set<Long> days(Iterable<JsonElement> logs) {
        Set<Long> days = new HashSet<>();
        for (JsonElement log : logs) {
            assertEquals("ExerciseLog", log.getAsJsonObject().get("type").getAsString());
            assertEquals("30", log.getAsJsonObject().get("amount").getAsString());
            days.add(log.getAsJsonObject().get("happened_at").getAsLong());
        }
        return days;
    }
}
