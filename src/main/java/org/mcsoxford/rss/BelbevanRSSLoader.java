/*
 * Background loader for the RSS news feed that fetches it once through the injected RSSReader and
 * keeps it in mFeed. On every load, each item's HTML content that holds images is flattened to
 * plain text without the images. If such an item has no thumbnail, its first image becomes one,
 * preferring the 300w entry of a srcset attribute. onStartLoading hands back the cached feed at
 * once or starts a background load. The reader is injected in the constructor through the
 * application context, which must implement Injectator.
 */
package org.mcsoxford.rss;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.belbevan.R;
import com.belbevan.async.spice.requests.catalog.RSSRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

/**
 * Loader of RSS news.
 */
public class BelbevanRSSLoader extends AsyncTaskLoader<RSSFeed> {

    public static final String TAG = BelbevanRSSLoader.class.getSimpleName();

    /**
     * The lazy group captures the value of the first srcset attribute only; DOTALL lets it span
     * line breaks and CASE_INSENSITIVE also matches upper-case attribute names.
     */
    private static final Pattern SRCSET_PATTERN = Pattern.compile("srcset=\"(.*?)\"",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Inject
    RSSReader mRSSReader;

    /**
     * Cached result, reused by later loads and by onStartLoading; it stays null after a failed
     * fetch, so the next load retries.
     */
    private RSSFeed mFeed;

    @SuppressWarnings("unused")
    public BelbevanRSSLoader(Context context) {
        // After super, the application context is cast to Injectator to fill mRSSReader; an
        // application that does not implement it causes a ClassCastException here.
        super(context);

        ((Injectator) context.getApplicationContext()).inject(this);
    }

    @Override
    public RSSFeed loadInBackground() {
        try {
            // The network fetch happens only while no feed is cached; later loads reprocess the
            // cached feed.
            if (mFeed == null) {
                mFeed = mRSSReader.load(RSSRequest.getRSSUrl());
            }
            // Runs on every load, including loads that reuse the cached feed.
            stripImgTagsAndFillThumbnails();
            return mFeed;
        } catch (RSSReaderException e) {
            e.printStackTrace();
        } catch (RSSFault rssFault) {
            rssFault.printStackTrace();
        }

        // Reached only when the reader throws; the loader then delivers null and the stack trace
        // is only printed.
        return null;
    }

    /**
     * Removes all <img> spans from the items' content and uses the first image as thumbnail
     * when the item has none.
     */
    private void stripImgTagsAndFillThumbnails() {

        if (mFeed != null) {
            for (int i = 0; i < mFeed.getItems().size(); i++) {
                final RSSItem item = mFeed.getItems().get(i);
                final String content = item.getContent();

                final Spanned spanned = Html.fromHtml(content);
                final ImageSpan[] spans = spanned.getSpans(0, spanned.length() - 1, ImageSpan.class);

                // Items whose content has no image spans keep their original HTML unchanged.
                if (spans.length > 0) {
                    if (item.getThumbnails().isEmpty()) {
                        addFirstImageAsThumbnail(item, spans[0]);
                    }

                    final String strippedContent = clearSpansFromContent(spanned, spans)
                            .toString()
                            .replace('\n', ' ')
                            .replace('\u00A0', ' ')
                            .replace('\uFFFC', ' ')
                            .trim();
                    item.setContent(strippedContent);
                }

            }
        }

    }

    private SpannableString clearSpansFromContent(Spanned spanned, ImageSpan[] spans) {
        // The copy keeps the text and all other spans; only the image spans are removed, so the
        // spanned argument itself is left as is.
        SpannableString newContent = new SpannableString(spanned);
        for (ImageSpan span : spans) {
            newContent.removeSpan(span);
        }
        return newContent;
    }

    private void addFirstImageAsThumbnail(RSSItem item, ImageSpan span) {
        Drawable drawable = span.getDrawable();
        // The size comes from the span's drawable when it has one, otherwise from the article
        // image dimension resources.
        item.addThumbnail(new MediaThumbnail(Uri.parse(extractThumbnail(item, span)),
                drawable != null ?
                        drawable.getIntrinsicWidth() :
                        getContext().getResources().getDimensionPixelSize(R.dimen.article_image_width),
                drawable != null ?
                        drawable.getIntrinsicHeight() :
                        getContext().getResources().getDimensionPixelSize(R.dimen.article_image_height)));
    }

    private String extractThumbnail(RSSItem item, ImageSpan span) {
        // Searches the item's raw HTML, so the first srcset found in the whole content is used.
        Matcher matcher = SRCSET_PATTERN.matcher(item.getContent());
        if (matcher.find()) {
            String[] thumbnailSet = matcher.group(1).split(",");
            for (String thumbnailDescription : thumbnailSet) {
                // Example: "a-150.jpg 150w, a-300.jpg 300w" splits into two entries; the second
                // contains "300w", and trimming and splitting on spaces yields "a-300.jpg".
                if (thumbnailDescription.contains("300w")) {
                    String[] content = thumbnailDescription.trim().split(" ");
                    if (content.length > 0) {
                        return content[0];
                    }
                }
            }
        }

        // Falls back to the img source of the span when there is no srcset or no entry with
        // "300w".
        return span.getSource();
    }

    @Override
    protected void onStartLoading() {
        // A cached feed is delivered without background work; otherwise forceLoad starts
        // loadInBackground.
        if (mFeed != null) {
            deliverResult(mFeed);
        } else {
            forceLoad();
        }
    }
}
