// Stand-in for the android-rss library (org.mcsoxford.rss, not served here): the members the app calls, doing the real work.
package org.mcsoxford.rss;

import android.net.Uri;

/**
 * An image for an item: the feed's media:thumbnail, or one taken from the item's content.
 */
public class MediaThumbnail {

    private final Uri mUrl;
    private final int mWidth;
    private final int mHeight;

    MediaThumbnail(Uri url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public Uri getUrl() {
        return mUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
