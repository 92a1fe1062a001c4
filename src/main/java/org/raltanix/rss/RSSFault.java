package org.raltanix.rss;

/**
 * The feed could not be read: a network failure or a document that does not parse.
 */
public class RSSFault extends RuntimeException {

    public RSSFault(Throwable cause) {
        super(cause);
    }
}
