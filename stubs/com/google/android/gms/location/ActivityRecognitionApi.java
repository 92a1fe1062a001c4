// Stand-in for Play services location (not served here): keeps which PendingIntents asked for activity updates; the host delivers results to them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionApi {

    private final Map<PendingIntent, Long> mRequests = new HashMap<>();

    ActivityRecognitionApi() {
    }

    /**
     * Registers callbackIntent for results about every detectionIntervalMillis; the client must
     * have the API and be connected.
     */
    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        checkConnected(client);
        mRequests.put(callbackIntent, detectionIntervalMillis);
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        checkConnected(client);
        mRequests.remove(callbackIntent);
    }

    /**
     * The registered intents with their detection intervals in milliseconds.
     */
    public synchronized Map<PendingIntent, Long> getRequestedUpdates() {
        return new HashMap<>(mRequests);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.hasApi(ActivityRecognition.API)) {
            throw new IllegalArgumentException("GoogleApiClient was not built with ActivityRecognition.API");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
