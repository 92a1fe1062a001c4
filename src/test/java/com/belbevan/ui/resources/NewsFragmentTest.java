package com.belbevan.ui.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.ResourcesActivity;
import com.belbevan.ui.drawer.DrawerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltanix.rss.MediaThumbnail;
import org.raltanix.rss.RSSItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void theFeedIsListedNewestFirstAndAnArticleOpensItsLink() {
        ResourcesActivity resources = openResources("Nora News", "nora.news@example.com");
        ListView list = (ListView) resources.findViewById(R.id.news_list);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() > 0);

        String base = AppHost.server().getBaseUrl();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((RSSItem) list.getAdapter().getItem(i)).getTitle()).append('|');
        }
        assertEquals("Five exercises that protect your knees|Sleeping better with joint pain|"
                + "Does the weather change your pain?|", titles.toString());
        View row = list.getChildAt(0);
        assertEquals("Five exercises that protect your knees", text(row, R.id.article_title));
        // The item's image is stripped from the text; the feed's own thumbnail is shown.
        assertEquals("Gentle daily exercises keep the muscles around the knee strong and take load off the joint. Start with knee bends and straight leg raises, ten of each, twice a day.", text(row, R.id.article_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.article_image).getVisibility());
        assertEquals(base + "media/news/knee-exercises-thumb.jpg",
                ((MediaThumbnail) ((RSSItem) list.getAdapter().getItem(0)).getThumbnails().get(0)).getUrl().toString());
        assertEquals(View.GONE, resources.findViewById(R.id.news_empty_layout).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "news/sleep", opened.getDataString());
    }

    @Test
    public void withoutNetworkTheEmptyStateShows() {
        AppHost.createAccount("Olga Offline", "olga.offline@example.com", "secret123");
        DiaryActivity diary = AppHost.signIn("olga.offline@example.com", "secret123");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ResourcesActivity resources = DrawerHost.pick(diary, R.id.section_resources);
        AppHost.settle(500);

        assertEquals(View.VISIBLE, resources.findViewById(R.id.news_empty_layout).getVisibility());
        assertEquals(View.GONE, resources.findViewById(R.id.news_loading).getVisibility());
        assertEquals(null, ((ListView) resources.findViewById(R.id.news_list)).getAdapter());
    }

    /** A signed-in user opens Resources from the drawer; News is its first tab. */
    static ResourcesActivity openResources(String name, String email) {
        AppHost.createAccount(name, email, "secret123");
        DiaryActivity diary = AppHost.signIn(email, "secret123");
        return DrawerHost.pick(diary, R.id.section_resources);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
