package com.belbevan.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbevan.AppHost;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.ui.DiaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void signInWithEmailOpensTheDiary() {
        AppHost.createAccount("Ann Lee", "ann.login@example.com", "secret123");
        Activity screen = AppHost.signIn("ann.login@example.com", "secret123");
        assertEquals(DiaryActivity.class, screen.getClass());
        assertTrue(SignInPreferences.hasAuthToken(RuntimeEnvironment.getApplication()));
    }
}
