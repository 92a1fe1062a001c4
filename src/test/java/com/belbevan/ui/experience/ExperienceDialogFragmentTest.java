package com.belbevan.ui.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperienceDialogFragmentTest {

    private static final String TAG = "experience_dialog_tag";

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** The seventh visit to the diary, 16 days after the first, asks; rate, share and feedback open their apps. */
    @Test
    public void afterSevenVisitsOverFifteenDaysTheUserIsAskedAndItsButtonsOpenTheirIntents() {
        AppHost.start();
        AppHost.createAccount("Eve Experience", "eve.experience@example.com", "secret123");
        DiaryActivity diary = AppHost.signIn("eve.experience@example.com", "secret123");
        DateTime now = DateTime.now();
        for (int days : new int[] {2, 5, 8, 11, 14}) {
            DateTimeUtils.setCurrentMillisFixed(now.plusDays(days).getMillis());
            diary = visit();
            assertNull(diary.getSupportFragmentManager().findFragmentByTag(TAG));
        }
        DateTimeUtils.setCurrentMillisFixed(now.plusDays(16).getMillis());
        diary = visit();

        Dialog dialog = ((DialogFragment) diary.getSupportFragmentManager().findFragmentByTag(TAG)).getDialog();
        dialog.findViewById(R.id.experience_button_good).performClick();
        AppHost.settle(100);
        dialog.findViewById(R.id.experience_rate).performClick();
        Intent rate = shadowOf(diary).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + diary.getPackageName(), rate.getDataString());
        dialog.findViewById(R.id.experience_share).performClick();
        Intent share = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        dialog.findViewById(R.id.experience_feedback).performClick();
        Intent feedback = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        assertEquals(diary.getString(R.string.app_name), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // Having rated, the user is not asked again.
        DateTimeUtils.setCurrentMillisFixed(now.plusDays(20).getMillis());
        assertNull(visit().getSupportFragmentManager().findFragmentByTag(TAG));
    }

    /** The user opens the app's main screen again. */
    private static DiaryActivity visit() {
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        AppHost.settle(100);
        return diary;
    }
}
