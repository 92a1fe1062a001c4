/*
 * Builds a user's history on the server with ServerDevice: a prescription, doses and logs of
 * several types. It then signs in, syncs, opens the stats tab and reads the data handed to each
 * chart. The stats pager is scrolled page by page, and page(Fragment, Class) searches child
 * fragment managers recursively for a chart fragment. chart takes the chart view by id, and
 * series, valueAt and label read entries and x labels from its data. In the combined and line
 * charts, x index i is today minus (last - i) days, so today is at last; one test fixes the clock,
 * and tearDown resets it.
 */
package com.belbevan.ui.stats;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.belbevan.ui.calendar.ServerDevice;
import com.belbevan.ui.stats.combinedfragments.AdherencePainChartFragment;
import com.belbevan.ui.stats.combinedfragments.ExercisePainChartFragment;
import com.belbevan.ui.stats.combinedfragments.PressurePainChartFragment;
import com.belbevan.ui.stats.combinedfragments.TherapyPainChartFragment;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;
import com.belbevan.ui.stats.common.renderers.OAPieChartRenderer;
import com.belbevan.ui.stats.linechartfragments.BloodChartFragment;
import com.belbevan.ui.stats.linechartfragments.BodyPartChartFragment;
import com.belbevan.ui.stats.linechartfragments.MoodPainChartFragment;
import com.belbevan.ui.stats.linechartfragments.WeightPainChartFragment;
import com.belbevan.ui.stats.piefragments.AdherencePieChartFragment;
import com.belbevan.ui.stats.piefragments.ExercisePieChartFragment;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.lang.reflect.Field;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // The second test fixes Joda's clock, so it is put back on system time after every test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void eachPageChartsTheSyncedLogs() {
        ServerDevice device = new ServerDevice("Stats Pages", "stats.pages@example.com");
        DateTime today = ServerDevice.today();
        // The prescription starts 40 days back; doses follow for today, yesterday and two days ago
        // (day 0 to 2).
        device.prescribe(today.minusDays(40), 0);
        for (int day = 0; day < 3; day++) {
            device.dose(today.minusDays(day));
        }
        // Left-knee pain of 70 and 40 at 9:00; the charts show these as 7.0 and 4.0, a tenth of
        // the posted amount.
        device.post("api/logs", pain(today.minusDays(2), "70"));
        device.post("api/logs", pain(today.minusDays(1), "40"));
        device.post("api/logs", ServerDevice.log("ExerciseLog", today.plusMinutes(10), "30"));
        // Exercise before the sign-up day lies outside the exercise pie's period.
        device.post("api/logs", ServerDevice.log("ExerciseLog", today.minusDays(2), "30"));
        device.post("api/logs", ServerDevice.log("ExerciseLog", today.minusDays(3), "30"));
        device.post("api/logs", ServerDevice.log("TherapyLog", today.plusMinutes(10), null));
        // 80 kg reaches the weight chart as 176.3696, that is 80 × 2.20462, the value in pounds.
        JsonObject weight = ServerDevice.log("WeightLog", today.minusDays(3), "80");
        weight.addProperty("units", "kg");
        device.post("api/logs", weight);
        // Blood pressure 130/85 four days ago; in the chart, set 0 holds the diastolic 85 and set
        // 1 the systolic 130.
        JsonObject blood = ServerDevice.log("BloodPressureLog", today.minusDays(4), null);
        blood.addProperty("systolic", 130);
        blood.addProperty("diastolic", 85);
        device.post("api/logs", blood);
        // Mood 60 yesterday at 10:00 is charted unscaled as 60.0.
        device.post("api/logs", ServerDevice.log("MoodLog", today.minusDays(1).plusHours(10), "60"));
        // 1013 millibar reaches the pressure chart as 29.913992, the value in inches of mercury
        // (about 0.02953 per millibar).
        JsonObject ambient = ServerDevice.log("AmbientalLog", today.minusDays(2), "1013");
        ambient.addProperty("units", "millibar");
        device.post("api/logs", ambient);
        DiaryActivity diary = AppHost.signInAndSync("stats.pages@example.com", "secret123", () -> true);
        // Opens the diary's tab at index 2 and returns its StatsFragment.
        StatsFragment stats = DiaryHost.openTab(diary, 2, StatsFragment.class);

        // 3 of the period's planned doses (one a day) taken; exercise on the 1 day since sign-up.
        int last = BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS - 1;
        Chart<?> adherencePie = chart(stats, AdherencePieChartFragment.class, R.id.stats_adherence_chart);
        // In the pie, x index 1 is the taken share and index 2 the rest: with a 30-day period that
        // would be 3/30 = 0.1 and 0.9.
        assertEquals(3f / (last + 1), valueAt(adherencePie, 0, 1), 1e-6);
        assertEquals(1 - 3f / (last + 1), valueAt(adherencePie, 0, 2), 1e-6);
        // Only today lies in the exercise pie's period, and there was exercise today, so the share
        // is 1.0 and the rest 0.0.
        assertEquals("[1=1.0, 2=0.0]", series(chart(stats, ExercisePieChartFragment.class, R.id.stats_exercise_chart), 0));

        // Page 1 holds the body map, where the left knee shows "7".
        page(stats, 1);
        View knee = page(stats, BodyChartFragment.class).getView().findViewById(R.id.left_knee);
        assertEquals("7", ((android.widget.TextView) knee).getText().toString());
        // Clicking the knee brings up that body part's chart; 500 ms lets it build.
        knee.performClick();
        AppHost.settle(500);
        assertEquals("[8=7.0, 10=4.0]", series(chart(stats, BodyPartChartFragment.class, R.id.stats_bodypart_chart), 0));

        // Seven-day bars count only the days since sign-up: today's share, 2 as the floor elsewhere.
        page(stats, 2);
        Chart<?> adherence = chart(stats, AdherencePainChartFragment.class, R.id.stats_combinedchart);
        // Set 0 is pain: 4.0 yesterday and 7.0 two days ago, listed in that order.
        assertEquals("[" + (last - 1) + "=4.0, " + (last - 2) + "=7.0]", series(adherence, 0));
        // Yesterday falls before sign-up, so its bar is the 2.0 floor; today's one planned dose
        // was taken, giving 100.
        assertEquals("2.0 100.0", valueAt(adherence, 1, last - 1) + " " + valueAt(adherence, 1, last));
        // Every sixth label is drawn: the first and the last drawn one carry the month.
        int lastDrawn = last - last % 6;
        // With last = 29, for example, last % 6 = 5 and lastDrawn = 24; labels 0 and 24 are then
        // compared with the dates 29 and 5 days back.
        assertEquals(today.minusDays(last).toString("MMM d") + " " + today.minusDays(last - lastDrawn).toString("MMM d"),
                label(adherence, 0) + " " + label(adherence, lastDrawn));
        page(stats, 3);
        // The therapy logged today gives today's bar 100.
        assertEquals(100f, valueAt(chart(stats, TherapyPainChartFragment.class, R.id.stats_combinedchart), 1, last), 0);
        page(stats, 4);
        // The exercise logged today gives today's bar 100.
        assertEquals(100f, valueAt(chart(stats, ExercisePainChartFragment.class, R.id.stats_combinedchart), 1, last), 0);
        page(stats, 5);
        // Set 1 holds the converted weight three days back.
        assertEquals("[" + (last - 3) + "=176.3696]", series(chart(stats, WeightPainChartFragment.class, R.id.stats_linechart), 1));
        page(stats, 6);
        Chart<?> pressure = chart(stats, BloodChartFragment.class, R.id.stats_linechart);
        assertEquals("[" + (last - 4) + "=85.0] [" + (last - 4) + "=130.0]", series(pressure, 0) + " " + series(pressure, 1));
        // The pressure chart's drawn labels carry the month as well.
        assertEquals(today.minusDays(last - lastDrawn).toString("MMM d"), label(pressure, lastDrawn));
        page(stats, 7);
        // Set 1 holds the mood reading at yesterday's index.
        assertEquals("[" + (last - 1) + "=60.0]", series(chart(stats, MoodPainChartFragment.class, R.id.stats_linechart), 1));
        page(stats, 8);
        // Set 1 holds the converted air pressure two days back.
        assertEquals("[" + (last - 2) + "=29.913992]", series(chart(stats, PressurePainChartFragment.class, R.id.stats_combinedchart), 1));
    }

    @Test
    public void adherencePieWithoutScheduledDosesIsTheShareOfDaysWithADose() throws Exception {
        ServerDevice device = new ServerDevice("Stats As Needed", "stats.asneeded@example.com");
        DateTime today = ServerDevice.today();
        // The prescription is given no dose schedule, so the pie falls back to the share of days
        // with a dose.
        device.prescribe(today.minusDays(40));
        for (int day = 0; day < 3; day++) {
            // One dose at 1:00 on each of the last three days makes three dosed days.
            device.dose(today.minusDays(day).plusHours(1));
        }
        DiaryActivity diary = AppHost.signInAndSync("stats.asneeded@example.com", "secret123", () -> true);
        // The user looks at the stats nine days after signing up.
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().plusDays(9).getMillis());
        // Opened after the clock moves, so the charts count nine days since sign-up.
        StatsFragment stats = DiaryHost.openTab(diary, 2, StatsFragment.class);

        Chart<?> pie = chart(stats, AdherencePieChartFragment.class, R.id.stats_adherence_chart);
        // Three dosed days out of nine give 1/3 and 2/3, shown as float values.
        assertEquals("[1=0.33333334, 2=0.6666666]", series(pie, 0));
        // The centre text lives in a private renderer field, read by reflection; its first line
        // holds the count "3/9".
        Field legend = OAPieChartRenderer.class.getDeclaredField("mCenterTextSpannable");
        legend.setAccessible(true);
        assertEquals("3/9", legend.get(pie.getRenderer()).toString().split("\n")[0]);
    }

    private static JsonObject pain(DateTime day, String amount) {
        // Pain at 9:00 on the given day, tagged with the left knee so the body map and the knee
        // chart pick it up.
        JsonObject pain = ServerDevice.log("PainLog", day.plusHours(9), amount);
        pain.addProperty("body", "left_knee");
        return pain;
    }

    /** Scrolls the stats pager to the page, as the user does, one page at a time. */
    private static void page(StatsFragment stats, int position) {
        // After setCurrentItem, 500 ms lets the page's fragments and charts be created before they
        // are read.
        VerticalViewPager pager = (VerticalViewPager) stats.getView().findViewById(R.id.stats_viewpager);
        pager.setCurrentItem(position);
        AppHost.settle(500);
    }

    /** The fragment of that type shown in the parent, at any depth. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Fragment parent, Class<T> type) {
        // Depth-first search that keeps the first match and returns null when none is found.
        T found = null;
        // getFragments() can be null when no fragment was added, and removed fragments can leave
        // null entries, hence both checks.
        if (parent.getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
                if (found == null && fragment != null) {
                    found = type.isInstance(fragment) ? (T) fragment : page(fragment, type);
                }
            }
        }
        return found;
    }

    private static Chart<?> chart(Fragment parent, Class<? extends Fragment> type, int id) {
        // Finds the fragment anywhere under parent, then takes the chart view by id from its view.
        return (Chart<?>) page(parent, type).getView().findViewById(id);
    }

    /** The entries of one data set handed to the chart, as xIndex=value. */
    private static String series(Chart<?> chart, int set) {
        StringBuilder out = new StringBuilder("[");
        for (Entry entry : chart.getData().getDataSetByIndex(set).getYVals()) {
            // A separator is added once the builder holds more than "["; entries (8, 7.0) and (10,
            // 4.0) give "[8=7.0, 10=4.0]".
            out.append(out.length() > 1 ? ", " : "").append(entry.getXIndex()).append('=').append(entry.getVal());
        }
        return out.append(']').toString();
    }

    private static float valueAt(Chart<?> chart, int set, int xIndex) {
        // Reads the y value of the entry at that x index in the chosen data set.
        return chart.getData().getDataSetByIndex(set).getEntryForXIndex(xIndex).getVal();
    }

    private static String label(Chart<?> chart, int xIndex) {
        // The x label string at that index, such as a date in "MMM d" form.
        return chart.getData().getXVals().get(xIndex);
    }
}
