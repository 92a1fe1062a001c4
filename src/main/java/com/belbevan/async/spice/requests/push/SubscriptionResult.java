/*
 * Server reply to a push subscription. Success means only that id is non-null, so a freshly built
 * instance counts as failed.
 */
package com.belbevan.async.spice.requests.push;

public class SubscriptionResult {
    public String id;

    public boolean isSuccess() {
        return !isFailed();
    }

    public boolean isFailed() {
        return id == null;
    }
}
