// Stand-in for the android-rss library (org.mcsoxford.rss, not served here): the members the app calls, doing the real work.
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One article of the feed.
 */
public class RSSItem {

    private String mTitle;
    private Uri mLink;
    private String mDescription;
    private String mContent;
    private Date mPubDate;
    private final List<MediaThumbnail> mThumbnails = new ArrayList<>();

    RSSItem() {
    }

    public String getTitle() {
        return mTitle;
    }

    void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Null when the item has no link.
     */
    public Uri getLink() {
        return mLink;
    }

    void setLink(Uri link) {
        mLink = link;
    }

    void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The full text (content:encoded), or the description when the feed sends no full text. Never
     * null.
     */
    public String getContent() {
        if (mContent != null) {
            return mContent;
        }
        return mDescription != null ? mDescription : "";
    }

    void setContent(String content) {
        mContent = content;
    }

    /**
     * Never null: an item without a readable date counts as published at the epoch, so it sorts
     * after every dated one.
     */
    public Date getPubDate() {
        return mPubDate != null ? mPubDate : new Date(0);
    }

    void setPubDate(Date pubDate) {
        mPubDate = pubDate;
    }

    /**
     * Never null; empty when the item has no image.
     */
    public List<MediaThumbnail> getThumbnails() {
        return mThumbnails;
    }

    void addThumbnail(MediaThumbnail thumbnail) {
        mThumbnails.add(thumbnail);
    }
}
