/*
 * Robolectric tests of the launcher's routing. With no stored session it starts InitialActivity.
 * After an account has signed in and its diary has finished, a fresh launcher leads to
 * DiaryActivity.
 */
package com.belbevan.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belbevan.AppHost;
import com.belbevan.ui.DiaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void freshInstallOpensInitialActivity() {
        // No AppHost.start in this test, so the launcher finds no stored session.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withASessionStoredTheLauncherOpensTheDiary() {
        AppHost.start();
        AppHost.createAccount("Lia Back", "lia.launcher@example.com", "secret123");
        // Finishing the diary leaves only what sign-in stored, so the new launcher's choice rests
        // on that.
        AppHost.signIn("lia.launcher@example.com", "secret123").finish();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Activity screen = AppHost.next(launcher);
        assertEquals(DiaryActivity.class, screen.getClass());
    }
}
