/*
 * Robolectric tests of the diary's greeting banner. Each UI test pins Joda's clock to a chosen day
 * and hour, creates a user through AppHost, signs in and reads the banner's text views. The Sunday
 * test also seeds a ServerDevice with a prescription and doses. It then runs the main looper past
 * the greeting's timeout to reach the weekly adherence message, and taps that message to move the
 * section pager. The weekday test checks that a second diary on the same day shows no greeting. A
 * third test checks tip categories without any screen.
 */
package com.belbevan.ui.greet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.model.greendao.GreetingsTip;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.calendar.ServerDevice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreetFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any account, device or sign-in call.
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Undoes the setCurrentMillisFixed calls of the UI tests; without it Joda's clock would
        // stay frozen at that hour for later tests in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Sunday morning: the day's greeting with a seeded tip, then last week's adherence, which opens the stats. */
    @Test
    public void sundayGreetingThenWeeklyAdherenceOpensTheStats() throws IOException {
        // Joda weeks run Monday to Sunday, so on any earlier weekday withDayOfWeek lands on a
        // future Sunday. Stepping back a week keeps the doses in the past: on a Wednesday, this
        // week's Sunday is four days ahead, and minus one week gives the Sunday three days ago.
        DateTime sunday = ServerDevice.today().withDayOfWeek(DateTimeConstants.SUNDAY);
        if (sunday.isAfterNow()) {
            sunday = sunday.minusWeeks(1);
        }
        // Freezes time at 10:00 on that Sunday, which picks the morning wording and the
        // Sunday-only adherence step checked below.
        DateTimeUtils.setCurrentMillisFixed(sunday.withHourOfDay(10).getMillis());
        ServerDevice device = new ServerDevice("Gina Greet", "gina.greet@example.com");
        // The prescription starts 20 days back, well before the week being measured.
        device.prescribe(sunday.minusDays(20), 9);
        // Of the 8 doses planned since midnight a week ago, 6 taken.
        for (int day = 0; day < 6; day++) {
            // One dose at 09:00 on each of six days, counting back from this Sunday; 6 of the 8
            // planned gives 6 / 8 = 0.75, the 75% expected later.
            device.dose(sunday.minusDays(day).withHourOfDay(9));
        }
        DiaryActivity diary = AppHost.signInAndSync("gina.greet@example.com", "secret123", () -> true);

        // At 10:00 the morning wording is used, with only the first name.
        assertEquals("Good morning, Gina! How are you today?", text(diary, R.id.greetings_top_text));
        String tip = text(diary, R.id.greetings_tip);
        // Any seeded tip passes: the shown tip only has to appear, wrapped in single quotes,
        // somewhere in the bundled SQL asset, and the tip doubles as the failure message.
        assertTrue(tip, seededTips(diary).contains("'" + tip + "'"));

        // The greeting leaves by itself after six seconds; on Sundays the week's adherence follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After 7 idle seconds, one past the six-second timeout, the same view holds the adherence
        // line.
        assertEquals("Your adherence last week: 75%", text(diary, R.id.greetings_top_text));
        // 75% is expected to draw the mid-range adherence tip.
        assertEquals(diary.getString(R.string.greetings_adherence_tip_mid), text(diary, R.id.greetings_tip));

        diary.findViewById(R.id.greetings_top_text).performClick();
        AppHost.settle(300);
        // After the click settles, the section pager must show its third page, index 2.
        assertEquals(2, ((ViewPager) diary.findViewById(R.id.section_pager)).getCurrentItem());
    }

    /** Other days: one greeting a day and nothing after it. */
    @Test
    public void weekdayGreetsOnlyOnTheFirstVisit() {
        // 19:00 on this week's Wednesday, which may lie in the future; only the evening wording
        // and the weekday branch matter here.
        DateTime wednesday = ServerDevice.today().withDayOfWeek(DateTimeConstants.WEDNESDAY).withHourOfDay(19);
        DateTimeUtils.setCurrentMillisFixed(wednesday.getMillis());
        AppHost.createAccount("Walt Week", "walt.week@example.com", "secret123");
        DiaryActivity diary = AppHost.signIn("walt.week@example.com", "secret123");
        assertEquals("Good evening, Walt! How are you today?", text(diary, R.id.greetings_top_text));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Once the timeout has passed the banner is gone from the hierarchy, so findViewById
        // returns null.
        assertNull(diary.findViewById(R.id.greetings_top_text));
        // A second diary built under the same frozen day must show no banner: neither the view nor
        // the question text anywhere on screen.
        DiaryActivity again = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        AppHost.settle(300);
        assertNull(again.findViewById(R.id.greetings_top_text));
        assertFalse(AppHost.texts(again).contains("How are you today?"));
    }

    /** Weight and lifestyle tips keep their own categories, and so their own icons. */
    @Test
    public void weightAndLifestyleTipsKeepTheirCategories() {
        // The category follows the first constructor argument; "Lifestyle" is expected to map to
        // MOOD.
        assertEquals(GreetingsTip.CATEGORY.WEIGHT, new GreetingsTip("Weight", "", "").getTipCategory());
        assertEquals(GreetingsTip.CATEGORY.MOOD, new GreetingsTip("Lifestyle", "", "").getTipCategory());
    }

    /**
     * Settles 100 ms before reading so pending UI work has run; the id must name a TextView
     * present on screen.
     */
    private static String text(DiaryActivity diary, int id) {
        AppHost.settle(100);
        return ((TextView) diary.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole asset as UTF-8 text; try-with-resources closes the stream even when reading
     * throws.
     */
    private static String seededTips(DiaryActivity diary) throws IOException {
        try (InputStream in = diary.getAssets().open("greeting_tips.sql")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
