package org.raltanix.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an RSS 2.0 channel, in document order.
 */
public class RSSFeed {

    private final List<RSSItem> mItems = new ArrayList<>();

    RSSFeed() {
    }

    public List<RSSItem> getItems() {
        return mItems;
    }

    void addItem(RSSItem item) {
        mItems.add(item);
    }
}
