package com.belbevan.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.model.IListable;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.dose.EditDoseActivity;
import com.roomorama.caldroid.DateGridFragment;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarDayFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void tappedDayListsDosesAndLogsOpensTheirEditorsAndSwipes() {
        ServerDevice device = new ServerDevice("Day View", "cal.day@example.com", "secret123");
        org.joda.time.DateTime today = ServerDevice.today();
        device.prescribe(today.minusDays(20), 0, 12);
        device.dose(today);
        device.dose(today.minusDays(1));
        device.post("api/logs", ServerDevice.log("MoodLog", today.minusDays(1).plusHours(9), "60"));
        DiaryActivity diary = ServerDevice.signInAndSync("cal.day@example.com", "secret123");

        CalendarFragmentHolder holder = ServerDevice.openTab(diary, 1, CalendarFragmentHolder.class);
        OACaldroidFragment caldroid = (OACaldroidFragment) holder.getChildFragmentManager().findFragmentByTag("caldroid_tag");
        DateGridFragment month = caldroid.getFragments().get(caldroid.getCurrentVirtualPosition());
        int cell = month.getGridAdapter().getDatetimeList().indexOf(DateTime.forInstant(today.getMillis(), TimeZone.getDefault()));
        month.getGridView().performItemClick(month.getGridView().getChildAt(cell), cell, cell);
        AppHost.settle(300);

        CalendarDayFragment day = (CalendarDayFragment) holder.getChildFragmentManager().findFragmentByTag("dayview_tag");
        ListView list = (ListView) day.getView().findViewById(R.id.day_item_list);
        assertEquals("medication|Took Ibuprofen\nmedication|Ibuprofen\n", rows(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent logEditor = shadowOf(diary).getNextStartedActivity();
        assertEquals(EditDoseActivity.class.getName(), logEditor.getComponent().getClassName());
        assertEquals((long) ((IListable) list.getItemAtPosition(0)).getEditableId(), logEditor.getLongExtra("extra_editable_id", -1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent doseEditor = shadowOf(diary).getNextStartedActivity();
        assertEquals(EditDoseActivity.class.getName(), doseEditor.getComponent().getClassName());
        assertTrue(doseEditor.hasExtra("extra_reminder_id") && doseEditor.getBooleanExtra("extra_hide_later", false));

        swipe(list, -200);
        assertEquals(today.minusDays(1).toString("EEEE, dd"), title(day));
        assertEquals("medication|Took Ibuprofen\nMood|Felt good\nmedication|Ibuprofen\n", rows(list));
        swipe(list, 200);
        swipe(list, 200);
        assertEquals(today.plusDays(1).toString("EEEE, dd"), title(day));
        assertEquals("medication|Ibuprofen 1 tablet\nmedication|Ibuprofen 1 tablet\n", rows(list));
    }

    private static String title(CalendarDayFragment day) {
        return ((TextView) day.getView().findViewById(R.id.day_title_textview)).getText().toString();
    }

    /** Title and summary of each row the list shows. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            IListable item = (IListable) list.getItemAtPosition(i);
            out.append(item.getTitle(list.getContext())).append('|').append(item.getSummary(list.getContext())).append('\n');
        }
        return out.toString();
    }

    /** A quick horizontal fling over the list, dx pixels long. */
    private static void swipe(ListView list, float dx) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 150 + dx / 2, 61, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 150 + dx, 62, 0));
        AppHost.settle(300);
    }
}
