package com.belbevan.ui.help;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.drawer.DrawerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpOpensFromTheDrawerOverTheDiary() {
        AppHost.start();
        AppHost.createAccount("Hugo Help", "hugo.help@example.com", "secret123");
        DiaryActivity diary = AppHost.signIn("hugo.help@example.com", "secret123");
        HelpActivity help = DrawerHost.pick(diary, R.id.section_help);

        assertTrue(AppHost.texts(help).contains(help.getString(R.string.help_content)));
        // Help opens on top: back returns to the diary.
        assertFalse(diary.isFinishing());
    }
}
