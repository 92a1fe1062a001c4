// Stand-in for the android-rss library (org.mcsoxford.rss, not served here): the members the app calls, doing the real work.
package org.mcsoxford.rss;

/**
 * The server answered with a status other than 200 OK.
 */
public class RSSReaderException extends Exception {

    public RSSReaderException(int status, String message) {
        super(status + " " + message);
    }
}
