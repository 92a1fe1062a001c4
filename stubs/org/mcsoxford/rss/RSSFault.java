// Stand-in for the android-rss library (org.mcsoxford.rss, not served here): the members the app calls, doing the real work.
package org.mcsoxford.rss;

/**
 * The feed could not be read: a network failure or a document that does not parse.
 */
public class RSSFault extends RuntimeException {

    public RSSFault(Throwable cause) {
        super(cause);
    }
}
