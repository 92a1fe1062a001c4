/*
 * Checks when the app asks the user about their experience and what the dialog's buttons do.
 * Joda's clock is fixed before each visit, so every launch of LauncherActivity happens on a chosen
 * day after FIRST_DAY. prompt looks up the dialog fragment by its tag after letting the looper
 * settle. After a good answer, the rate, share and feedback buttons each start an intent, and
 * rating stops later prompts.
 */
package com.belbevan.ui.experience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.login.LauncherActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperienceDialogFragmentTest {

    private static final DateTime FIRST_DAY = new DateTime(2024, 4, 1, 10, 0);

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.settle(50);
        // Restores Joda's system clock so the fixed time does not carry over into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * The user opens the app from the launcher on the given day after the first one.
     */
    private static DiaryActivity openAppOnDay(int day) {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.plusDays(day).getMillis());
        // The launcher forwards the signed-in user on, and AppHost.next returns the next screen,
        // which is expected to be the diary.
        return AppHost.next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    private static ExperienceDialogFragment prompt(DiaryActivity diary) {
        // A short settle lets a shown dialog's fragment be added before the lookup. null means no
        // prompt was shown.
        AppHost.settle(50);
        return (ExperienceDialogFragment) diary.getSupportFragmentManager().findFragmentByTag("experience_dialog_tag");
    }

    @Test
    public void seventhVisitAfterTwoWeeksAsksAndGoodLeadsToRateShareAndFeedback() {
        DateTimeUtils.setCurrentMillisFixed(FIRST_DAY.getMillis());
        AppHost.createAccount("Eve Experience", "eve.experience@example.com", "secret123");
        assertNull(prompt(AppHost.signIn("eve.experience@example.com", "secret123")));
        // Visits fall on days 3, 6, 9, 12 and 15. With the sign-in these make six, and none asks,
        // not even day 15, which is already past two weeks.
        for (int day = 3; day <= 15; day += 3) {
            assertNull(prompt(openAppOnDay(day)));
        }

        // Day 16 is the seventh visit and past two weeks, so the prompt shows.
        DiaryActivity diary = openAppOnDay(16);
        ExperienceDialogFragment experience = prompt(diary);
        assertNotNull(experience);
        Dialog dialog = experience.getDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.experience_button_good).performClick();

        dialog.findViewById(R.id.experience_rate).performClick();
        Intent rate = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens a view intent to the store details page of this package, and from then on the
        // app stops asking.
        assertTrue(rate.getDataString().endsWith("details?id=" + diary.getPackageName()));
        assertFalse(ExperienceUtils.shouldAskForExperience(diary));

        dialog.findViewById(R.id.experience_share).performClick();
        Intent share = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a SEND intent in a chooser.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        dialog.findViewById(R.id.experience_feedback).performClick();
        Intent feedback = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // Feedback starts a SENDTO intent whose address is fixed.
        assertEquals("feedback@app.example", feedback.getData().getSchemeSpecificPart());

        // Once rated, later visits do not ask again.
        assertNull(prompt(openAppOnDay(40)));
    }
}
