/*
 * Checks the news page of the Resources screen. One test loads the feed from AppHost's test server
 * and checks its order, item text, thumbnail and the link an item opens. The other cuts the
 * network before opening Resources and expects the empty state. openResources creates and signs in
 * a fresh account and opens Resources from the drawer; OstheoArthritisFragmentTest reuses it.
 */
package com.belbevan.ui.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.ResourcesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }


    /**
     * Signs a new user in and opens Resources from the drawer.
     */
    static ResourcesActivity openResources(String email) {
        // The display name and password are fixed, so callers pass only the email.
        AppHost.createAccount("Nora News", email, "secret123");
        Activity diary = AppHost.signIn(email, "secret123");
        diary.findViewById(R.id.section_resources).performClick();
        return AppHost.next(diary);
    }

    @Test
    public void theFeedIsListedNewestFirstAndAnItemOpensItsLink() {
        ResourcesActivity resources = openResources("nora.news@example.com");
        ListView list = (ListView) resources.findViewById(R.id.news_list);
        // The adapter stays null until the feed is bound, so the wait checks for it before
        // counting; 3 is the number of titles expected below.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Once the feed has loaded, both the loading view and the empty layout must be hidden.
        assertEquals(View.GONE, resources.findViewById(R.id.news_loading).getVisibility());
        assertEquals(View.GONE, resources.findViewById(R.id.news_empty_layout).getVisibility());

        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.article_title))
                    .getText().toString();
        }
        // Newest first: titles[0] is the most recent article in the feed.
        assertEquals("Five exercises that protect your knees", titles[0]);
        assertEquals("Sleeping better with joint pain", titles[1]);
        assertEquals("Does the weather change your pain?", titles[2]);

        View first = list.getAdapter().getView(0, null, list);
        String text = ((TextView) first.findViewById(R.id.article_content)).getText().toString();
        assertTrue(text.startsWith("Gentle daily exercises keep the muscles around the knee strong"));
        // U+FFFC is the object replacement character that Android's HTML rendering leaves where an
        // image was, so inline images must not leave placeholders in the shown text.
        assertFalse(text.contains("\uFFFC"));
        ImageView thumbnail = (ImageView) first.findViewById(R.id.article_image);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // The thumbnail loads asynchronously; the wait ends once a decoded bitmap is set on it.
        AppHost.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        // The shadow's performItemClick fires the list's item click listener for position 0, the
        // newest article.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The article link resolves against the test server's base URL.
        assertEquals(AppHost.server().getBaseUrl() + "news/knee-exercises", open.getDataString());
    }

    @Test
    public void withoutNetworkTheEmptyStateShows() {
        AppHost.createAccount("Olly Offline", "olly.news@example.com", "secret123");
        Activity diary = AppHost.signIn("olly.news@example.com", "secret123");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before Resources opens, so its first load already sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        diary.findViewById(R.id.section_resources).performClick();
        ResourcesActivity resources = AppHost.next(diary);
        // Gives any pending load time to finish before the views are checked.
        AppHost.settle(200);
        assertEquals(View.VISIBLE, resources.findViewById(R.id.news_empty_layout).getVisibility());
        assertEquals(View.GONE, resources.findViewById(R.id.news_loading).getVisibility());
        // No rows are bound while offline.
        assertEquals(0, ((ListView) resources.findViewById(R.id.news_list)).getCount());
    }
}
