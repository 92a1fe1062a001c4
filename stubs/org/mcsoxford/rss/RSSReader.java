// Stand-in for the android-rss library (org.mcsoxford.rss, not served here): the members the app calls, doing the real work.
package org.mcsoxford.rss;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fetches an RSS 2.0 feed over HTTP and reads, for every item, its title, link, description,
 * content:encoded, pubDate and media:thumbnail elements. Other elements are skipped.
 */
public class RSSReader {

    static final String CONTENT_NAMESPACE = "http://purl.org/rss/1.0/modules/content/";
    static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * RFC 822 dates as feeds write them, with a numeric zone or a zone name, with or without the
     * day name and the seconds.
     */
    private static final String[] DATE_PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm Z",
            "EEE, dd MMM yyyy HH:mm zzz",
    };

    public RSSReader() {
    }

    /**
     * Blocks until the whole feed is read, so it must not run on the main thread. Redirects are
     * followed, also from http to https.
     *
     * @throws RSSReaderException when the server does not answer 200 OK
     * @throws RSSFault when the connection fails or the document is not well-formed XML
     */
    public RSSFeed load(String uri) throws RSSReaderException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(uri);
            int status;
            int redirects = 0;
            while (true) {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (isRedirect(status) && location != null && redirects < MAX_REDIRECTS) {
                    redirects++;
                    url = new URL(url, location);
                    connection.disconnect();
                } else {
                    break;
                }
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RSSReaderException(status, connection.getResponseMessage());
            }
            InputStream stream = connection.getInputStream();
            try {
                return parse(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new RSSFault(e);
        } catch (XmlPullParserException e) {
            throw new RSSFault(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isRedirect(int status) {
        return status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_SEE_OTHER || status == 307 || status == 308;
    }

    /**
     * The encoding comes from the XML declaration (UTF-8 without one).
     */
    private RSSFeed parse(InputStream stream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(stream, null);

        RSSFeed feed = new RSSFeed();
        RSSItem item = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String namespace = parser.getNamespace();
                String name = parser.getName();
                if (XmlPullParser.NO_NAMESPACE.equals(namespace) && "item".equals(name)) {
                    item = new RSSItem();
                } else if (item != null) {
                    readItemElement(parser, item, namespace, name);
                }
            } else if (event == XmlPullParser.END_TAG && item != null
                    && XmlPullParser.NO_NAMESPACE.equals(parser.getNamespace()) && "item".equals(parser.getName())) {
                feed.addItem(item);
                item = null;
            }
        }
        return feed;
    }

    private void readItemElement(XmlPullParser parser, RSSItem item, String namespace, String name)
            throws XmlPullParserException, IOException {
        if (XmlPullParser.NO_NAMESPACE.equals(namespace)) {
            if ("title".equals(name)) {
                item.setTitle(parser.nextText().trim());
            } else if ("link".equals(name)) {
                String link = parser.nextText().trim();
                item.setLink(TextUtils.isEmpty(link) ? null : Uri.parse(link));
            } else if ("description".equals(name)) {
                item.setDescription(parser.nextText());
            } else if ("pubDate".equals(name)) {
                item.setPubDate(parseDate(parser.nextText().trim()));
            }
        } else if (CONTENT_NAMESPACE.equals(namespace) && "encoded".equals(name)) {
            item.setContent(parser.nextText());
        } else if (MEDIA_NAMESPACE.equals(namespace) && "thumbnail".equals(name)) {
            String url = parser.getAttributeValue(null, "url");
            if (!TextUtils.isEmpty(url)) {
                item.addThumbnail(new MediaThumbnail(Uri.parse(url.trim()),
                        parseInt(parser.getAttributeValue(null, "width")),
                        parseInt(parser.getAttributeValue(null, "height"))));
            }
        }
    }

    /**
     * Null when the date matches none of the RFC 822 forms.
     */
    private static Date parseDate(String text) {
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // Try the next form.
            }
        }
        return null;
    }

    /**
     * A missing or malformed size is 0.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
