package com.belbevan.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
        diary.findViewById(R.id.filter_dose_holder).performClick();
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

    @Test
    public void monthChangedOfflineIsFetchedByALaterChange() {
        ServerDevice device = new ServerDevice("Cal Offline", "cal.offline@example.com", "secret123");
        org.joda.time.DateTime day = ServerDevice.today().minusMonths(2).withDayOfMonth(13);
        device.post("api/logs", ServerDevice.log("PainLog", day.plusHours(9), "60"));
        DiaryActivity diary = ServerDevice.signInAndSync("cal.offline@example.com", "secret123");
        CalendarFragmentHolder holder = ServerDevice.openTab(diary, 1, CalendarFragmentHolder.class);
        OACaldroidFragment caldroid = (OACaldroidFragment) holder.getChildFragmentManager().findFragmentByTag("caldroid_tag");
        diary.findViewById(R.id.filter_symptoms_holder).performClick();

        ConnectivityManager connectivity = (ConnectivityManager) diary.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        caldroid.getLeftArrowButton().performClick();
        caldroid.getLeftArrowButton().performClick();
        AppHost.settle(1000);
        assertTrue(caldroid.getBackgroundForDateTimeMap().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        caldroid.getLeftArrowButton().performClick();
        AppHost.settle(1000);
        caldroid.getRightArrowButton().performClick();
        DateTime thirteenth = DateTime.forInstant(day.getMillis(), TimeZone.getDefault());
        AppHost.waitFor(() -> caldroid.getBackgroundForDateTimeMap().containsKey(thirteenth));
        assertEquals(R.drawable.calendar_filled_symptoms, drawableOf(caldroid, thirteenth));
    }

    private static int drawableOf(OACaldroidFragment caldroid, DateTime date) {
        Map<DateTime, Drawable> backgrounds = caldroid.getBackgroundForDateTimeMap();
        return shadowOf(backgrounds.get(date)).getCreatedFromResId();
    }
}
