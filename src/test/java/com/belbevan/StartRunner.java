package com.belbevan;

import android.app.Activity;

import com.belbevan.ui.login.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server, then the app from its launcher under Robolectric; prints the screen
 * it reaches. Not part of the default test run: mvn -B -q test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() {
        AppHost.start();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Activity screen = AppHost.next(launcher);
        AppHost.settle(1000);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println(AppHost.texts(screen));
    }
}
