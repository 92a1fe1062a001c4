package com.belbevan.utils;

import android.content.ActivityNotFoundException;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Sentences written in HTML whose links ("oa://quantity", "oa://when", ...) are the editable parts
 * of the sentence.
 */
public final class TextViewUtils {

    /**
     * Receives the links of a sentence set with setTextViewHTML.
     */
    public interface IClickableSpanContainer {
        /**
         * A hint link is drawn in the hint colour, as a part still to be filled in.
         */
        boolean isHintSpan(String url);

        /**
         * Returns true when the click was handled. Other links are opened as usual, except the
         * app's own oa:// ones, which nothing outside can open.
         */
        boolean onSpanClicked(String url);
    }

    private static final String APP_SCHEME = "oa://";

    private TextViewUtils() {}

    public static void setTextViewHTML(TextView textView, String html) {
        setTextViewHTML(textView, html, null);
    }

    /**
     * Each link of the HTML becomes a span that calls the container first. Without a container the
     * links open as usual.
     */
    public static void setTextViewHTML(TextView textView, String html, IClickableSpanContainer container) {
        Spanned spanned = Html.fromHtml(html != null ? html : "");
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        if (container != null) {
            for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
                int start = builder.getSpanStart(urlSpan);
                int end = builder.getSpanEnd(urlSpan);
                int flags = builder.getSpanFlags(urlSpan);
                builder.removeSpan(urlSpan);
                builder.setSpan(new ContainerSpan(urlSpan, container, textView.getCurrentHintTextColor()), start, end, flags);
            }
        }
        textView.setText(builder);
        // Only text with links takes touches; plain text leaves clicks to the view and its parents.
        if (builder.getSpans(0, builder.length(), ClickableSpan.class).length > 0) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * android.text.TextLine keeps a few recycled lines in a static cache, and with them the spans
     * of the last drawn text. Those spans hold the screen that set them, so the cache is emptied
     * when that screen leaves the foreground. Where the platform has no such cache nothing happens.
     */
    public static void clearTextLineCache() {
        try {
            Field cacheField = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            cacheField.setAccessible(true);
            Object cache = cacheField.get(null);
            if (cache instanceof Object[]) {
                Object[] cachedLines = (Object[]) cache;
                synchronized (cachedLines) {
                    for (int i = 0; i < cachedLines.length; i++) {
                        cachedLines[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            // Not available on this platform version: there is nothing to clear.
        } catch (LinkageError e) {
            // Same as above.
        }
    }

    /**
     * True when the text does not fit in the lines the view allows. Right after a size change the
     * view has no layout yet, so the text is then measured at the view's current width.
     */
    public static boolean isTextViewEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            for (int line = 0; line < layout.getLineCount(); line++) {
                if (layout.getEllipsisCount(line) > 0) {
                    return true;
                }
            }
            return false;
        }
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        int maxLines = textView.getMaxLines();
        CharSequence text = textView.getText();
        if (width <= 0 || maxLines <= 0 || TextUtils.isEmpty(text)) {
            return false;
        }
        StaticLayout measured = new StaticLayout(text, new TextPaint(textView.getPaint()), width,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding());
        return measured.getLineCount() > maxLines;
    }

    private static class ContainerSpan extends ClickableSpan {
        private final URLSpan mUrlSpan;
        private final IClickableSpanContainer mContainer;
        private final int mHintColor;

        ContainerSpan(URLSpan urlSpan, IClickableSpanContainer container, int hintColor) {
            mUrlSpan = urlSpan;
            mContainer = container;
            mHintColor = hintColor;
        }

        @Override
        public void onClick(View widget) {
            String url = mUrlSpan.getURL();
            if (!mContainer.onSpanClicked(url) && url != null && !url.startsWith(APP_SCHEME)) {
                try {
                    mUrlSpan.onClick(widget);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (mContainer.isHintSpan(mUrlSpan.getURL())) {
                ds.setColor(mHintColor);
            }
        }
    }
}
