package com.belbevan.ui.resources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.ResourcesActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OstheoArthritisFragmentTest {

    private final Locale mLocale = Locale.getDefault();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    /** A Catalan device is switched to Spanish and gets the Spanish page; French has none: the default page. */
    @Test
    @Config(qualifiers = "ca")
    public void theBundledPageFollowsTheLocale() {
        ResourcesActivity resources = NewsFragmentTest.openResources("Pau Pagina", "pau.pagina@example.com");
        assertEquals("file:///android_asset/resources_es.html", page(resources));

        Locale.setDefault(Locale.FRENCH);
        assertEquals("file:///android_asset/resources.html",
                page(Robolectric.buildActivity(ResourcesActivity.class).setup().get()));
    }

    private static String page(ResourcesActivity resources) {
        ((TabLayout) resources.findViewById(R.id.section_tabs)).getTabAt(1).select();
        AppHost.settle(300);
        return shadowOf((WebView) resources.findViewById(R.id.ostheoarthritis_webview)).getLastLoadedUrl();
    }
}
