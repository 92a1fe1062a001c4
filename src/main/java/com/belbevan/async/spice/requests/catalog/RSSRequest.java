/*
 * Loads an RSS feed from a URL chosen by device locale and returns it, or null if loading fails in
 * any way.
 */
package com.belbevan.async.spice.requests.catalog;

import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.utils.Utils;

import java.util.Locale;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;

public class RSSRequest extends BaseRetrofitRequest<RSSFeed> {
    public RSSRequest() {
        super(RSSFeed.class);
    }

    @Override
    public RSSFeed loadDataFromNetwork() throws Exception {
        final RSSReader reader = new RSSReader();
        RSSFeed rssFeed;
        try {
            rssFeed = reader.load(getRSSUrl());
        } catch (Exception e) {
            e.printStackTrace();
            rssFeed = null;
        }
        return rssFeed;
    }

    public static String getRSSUrl() {
        // The system property belbevan.rss.url overrides both defaults; only the default depends
        // on whether the country matches Utils.ES_LOCALE.
        if (Locale.getDefault().getCountry().equals(Utils.ES_LOCALE.getCountry())) {
            return System.getProperty("belbevan.rss.url", "http://feeds.feedburner.com/ExampleHealthFeed");
        } else {
            return System.getProperty("belbevan.rss.url", "https://blog.healthapp.example/feed");
        }
    }
}
