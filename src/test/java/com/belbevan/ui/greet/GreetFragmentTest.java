package com.belbevan.ui.greet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.GreetingsTip;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.people.OtherDevice;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreetFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.settle(50);
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static String text(DiaryActivity diary, int id) {
        return ((TextView) diary.findViewById(id)).getText().toString();
    }

    @Test
    public void morningGreetingWithATipAndAQuickMoodReport() {
        // Tuesday 5 March 2024, 09:30 on the device's clock.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 5, 9, 30).getMillis());
        OtherDevice me = OtherDevice.register("Gina Greet", "gina.greet@example.com");
        DiaryActivity diary = AppHost.signIn("gina.greet@example.com", "secret123");

        assertEquals(diary.getString(R.string.greetings_how_are_you, diary.getString(R.string.good_morning), "Gina"),
                text(diary, R.id.greetings_top_text));
        List<String> tips = new ArrayList<>();
        for (GreetingsTip tip : OAGreenDao.getDaoSession(diary).getGreetingsTipDao().loadAll()) {
            tips.add(tip.getLocalizedTip().toString());
        }
        assertTrue(tips.contains(text(diary, R.id.greetings_tip)));

        diary.findViewById(R.id.greetings_top_text).performClick();
        AppHost.settle(50);
        diary.findViewById(R.id.mood_happy).performClick();
        assertEquals(View.VISIBLE, diary.findViewById(R.id.greetings_post_mood_message).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.greetings_select_mood_container).getVisibility());
        AppHost.waitFor(() -> me.get("api/logs").getAsJsonArray().size() == 1);
        JsonArray logs = me.get("api/logs").getAsJsonArray();
        assertEquals("MoodLog", logs.get(0).getAsJsonObject().get("type").getAsString());
        List<OALog> stored = OAGreenDao.getDaoSession(diary).getOALogDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals(OALog.MOOD.GOOD, stored.get(0).getMood());
    }

    @Test
    public void onSundayTheAdherenceGreetingFollowsAndOpensTheStats() {
        // Sunday 10 March 2024, 19:00.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 10, 19, 0).getMillis());
        AppHost.createAccount("Sunny Sunday", "sunny.greet@example.com", "secret123");
        DiaryActivity diary = AppHost.signIn("sunny.greet@example.com", "secret123");
        assertTrue(text(diary, R.id.greetings_top_text).startsWith(diary.getString(R.string.good_evening)));

        // The tip tapped dismisses the greeting; the adherence greeting follows its exit.
        diary.findViewById(R.id.greetings_tip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle(50);
        assertTrue(diary.getSupportFragmentManager().findFragmentByTag("greet_fragment_tag")
                instanceof AdherenceGreetFragment);
        assertEquals(diary.getString(R.string.greetings_adherence, "0%"), text(diary, R.id.greetings_top_text));
        assertEquals(diary.getString(R.string.greetings_adherence_tip_low), text(diary, R.id.greetings_tip));

        diary.findViewById(R.id.greetings_top_text).performClick();
        AppHost.settle(50);
        assertEquals(2, ((ViewPager) diary.findViewById(R.id.section_pager)).getCurrentItem());
    }
}
