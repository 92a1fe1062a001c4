package com.belbevan.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;

import hirondelle.date4j.DateTime;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentHolderTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void goingBackTwoMonthsFetchesThemAndMarksDosesAndSymptoms() {
        ServerDevice device = new ServerDevice("Cal Marks", "cal.marks@example.com", "secret123");
        org.joda.time.DateTime day = ServerDevice.today().minusMonths(2).withDayOfMonth(10);
        device.prescribe(day.minusDays(30), 0, 12);
        device.dose(day);
        device.dose(day.plusHours(12));
        device.dose(day.plusDays(1));
        device.post("api/logs", ServerDevice.log("PainLog", day.plusDays(3).plusHours(9), "60"));
        DiaryActivity diary = ServerDevice.signInAndSync("cal.marks@example.com", "secret123");

        CalendarFragmentHolder holder = ServerDevice.openTab(diary, 1, CalendarFragmentHolder.class);
        OACaldroidFragment caldroid = (OACaldroidFragment) holder.getChildFragmentManager().findFragmentByTag("caldroid_tag");
        caldroid.getLeftArrowButton().performClick();
        AppHost.settle(300);
        caldroid.getLeftArrowButton().performClick();
        DateTime tenth = DateTime.forInstant(day.getMillis(), TimeZone.getDefault());
        AppHost.waitFor(() -> caldroid.getTextColorForDateTimeMap().containsKey(tenth)
                && caldroid.getTextColorForDateTimeMap().containsKey(tenth.plusDays(1)));

        assertEquals(R.drawable.calendar_filled_dose, drawableOf(caldroid, tenth));
        assertEquals(R.drawable.calendar_filled_alpha_dose, drawableOf(caldroid, tenth.plusDays(1)));
        assertEquals(R.drawable.calendar_hollow_dose, drawableOf(caldroid, tenth.plusDays(2)));
        assertEquals(R.drawable.calendar_hollow_dose, drawableOf(caldroid, tenth.plusDays(3)));

        diary.findViewById(R.id.filter_symptoms_holder).performClick();
        AppHost.waitFor(() -> caldroid.getBackgroundForDateTimeMap().size() == 1);
        assertEquals(R.drawable.calendar_filled_symptoms, drawableOf(caldroid, tenth.plusDays(3)));
    }

    private static int drawableOf(OACaldroidFragment caldroid, DateTime date) {
        Map<DateTime, Drawable> backgrounds = caldroid.getBackgroundForDateTimeMap();
        return shadowOf(backgrounds.get(date)).getCreatedFromResId();
    }
}
