/*
 * Request body for the subscribe call: the device token, tagged with the fixed service name "gcm".
 */
package com.belbevan.async.spice.requests.push;

public class SubscriptionParams {
    public String token;
    public String service;

    public SubscriptionParams(String registrationId) {
        this.token = registrationId;
        this.service="gcm";
    }
}
