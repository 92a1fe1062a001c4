// Stand-in for the android-rss library (org.mcsoxford.rss, not served here): the members the app calls, doing the real work.
package org.mcsoxford.rss;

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
