package com.belbevan.ui.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.ResourcesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OstheoArthritisFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.settle(50);
    }

    private static String pageShown(String email) {
        ResourcesActivity resources = NewsFragmentTest.openResources(email);
        ((ViewPager) resources.findViewById(R.id.section_pager)).setCurrentItem(1);
        AppHost.settle(50);
        return shadowOf((WebView) resources.findViewById(R.id.ostheoarthritis_webview)).getLastLoadedUrl();
    }

    @Test
    public void aLanguageWithoutItsOwnPageGetsTheDefaultPage() {
        assertEquals("file:///android_asset/resources.html", pageShown("olive.page@example.com"));
    }

    /**
     * Catalan is shown in Spanish, which has its own page.
     */
    @Test
    @Config(qualifiers = "ca-rES")
    public void catalanGetsTheSpanishPage() {
        assertEquals("file:///android_asset/resources_es.html", pageShown("carla.page@example.com"));
    }
}
