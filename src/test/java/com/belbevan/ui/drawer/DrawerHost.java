package com.belbevan.ui.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.belbevan.AppHost;
import com.belbevan.R;

import java.time.Duration;

/**
 * Opens a section screen's drawer as the user does (the toolbar's menu button) and picks an entry.
 * Robolectric draws no frames, so the frames that move the drawer are run here as the host would.
 */
public final class DrawerHost {

    private DrawerHost() {
    }

    /** Taps the toolbar's menu button and lets the drawer slide in. */
    public static void open(Activity section) {
        Toolbar toolbar = (Toolbar) section.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(section, 600);
    }

    /** Opens the drawer, taps the entry and returns the screen the app starts then. */
    public static <T extends Activity> T pick(Activity section, int entryId) {
        open(section);
        section.findViewById(entryId).performClick();
        frames(section, 600);
        return AppHost.next(section);
    }

    /** Runs the main looper for the given time, drawing the drawer's frames. */
    public static void frames(Activity section, long millis) {
        DrawerLayout drawer = (DrawerLayout) section.findViewById(R.id.drawer_layout);
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
