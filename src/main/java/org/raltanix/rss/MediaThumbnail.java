package org.raltanix.rss;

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
