package com.belbevan.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belbevan.AppHost;
import com.belbevan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.settle(50);
    }

    @Test
    public void theDrawerOpensTheHelpScreenOverTheDiary() {
        AppHost.createAccount("Hugo Help", "hugo.help@example.com", "secret123");
        Activity diary = AppHost.signIn("hugo.help@example.com", "secret123");
        diary.findViewById(R.id.section_help).performClick();
        HelpActivity help = AppHost.next(diary);
        assertTrue(AppHost.texts(help).contains(help.getString(R.string.help_content)));
        // Help opens on top: the diary stays to come back to.
        assertFalse(diary.isFinishing());
    }
}
