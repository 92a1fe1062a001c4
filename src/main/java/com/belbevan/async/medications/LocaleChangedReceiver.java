package com.belbevan.async.medications;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands ACTION_LOCALE_CHANGED to LocaleWakefulService, holding a wake lock until the service
 * completes the intent.
 */
public class LocaleChangedReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, LocaleWakefulService.class).setAction(intent.getAction()));
    }
}
