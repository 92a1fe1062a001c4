/*
 * Starts SynchronizationService for a signed-in user whose sync is due, passing on the action of
 * the broadcast that arrived. Without a network, it enables NetworkChangeReceiver instead, and
 * that receiver starts the sync when connectivity returns.
 */
package com.belbevan.async.synchronization;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.belbevan.async.signin.SignInPreferences;

public class SynchronizationBroadcastReceiveir extends WakefulBroadcastReceiver {
    public static final String TAG = SynchronizationBroadcastReceiveir.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both a stored auth token and a due sync are needed; otherwise the broadcast is ignored.
        if (!isLogged(context) || !SynchronizationService.syncMustBeTriggered(context)) {
            return;
        }

        if (networkEnabled(context)) {
            // The broadcast's action is copied so the service can tell what woke it.
            Intent intentForService =
                new Intent(context, SynchronizationService.class).setAction(intent.getAction());
            startWakefulService(context, intentForService);
        } else {
            subscribeForNetworkActive(context);
        }
    }

    private boolean networkEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as enabled.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
    private boolean isLogged(Context context) {
        return SignInPreferences.hasAuthToken(context);        
    }
    
    private void subscribeForNetworkActive(final Context context) {
        // Turning the receiver on also resets its shared offline flag from the current network.
        NetworkChangeReceiver.enableListening(context, true);
    }
}
