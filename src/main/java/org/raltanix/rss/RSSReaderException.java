package org.raltanix.rss;

/**
 * The server answered with a status other than 200 OK.
 */
public class RSSReaderException extends Exception {

    public RSSReaderException(int status, String message) {
        super(status + " " + message);
    }
}
