/*
 * Asks the location manager for one fix, delivered as a broadcast to this receiver. The receiver
 * then hands that fix to LocationChangeService while keeping the device awake. subscribe and
 * unsubscribe build the same PendingIntent, so removeUpdates matches the pending request.
 */
package com.belbevan.async.sensors;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LocationChangeReceiver extends WakefulBroadcastReceiver {
  public static void subscribe(Context c, LocationManager lm) {
    Context app = c.getApplicationContext();
    // Passing true allows only a provider that is currently enabled.
    String provider = lm.getBestProvider(new Criteria(), true);
    // With no enabled provider nothing is requested, so no broadcast arrives.
    if (provider != null) {
      lm.requestSingleUpdate(provider, getPendingIntent(app));
    }
  }

  public static void subscribe(Context c) {
    LocationManager lm = (LocationManager) c.getApplicationContext()
        .getSystemService(Context.LOCATION_SERVICE);
    subscribe(c, lm);
  }

  public static void unsubscribe(Context c) {
    Context app = c.getApplicationContext();
    LocationManager lm = (LocationManager) app
        .getSystemService(Context.LOCATION_SERVICE);
    lm.removeUpdates(getPendingIntent(app));
  }

  private static PendingIntent getPendingIntent(Context c) {
    // Request code, component and action must stay the same across calls, or unsubscribe would
    // target a different PendingIntent.
    return PendingIntent.getBroadcast(c, 0x2a, new Intent(c,
        LocationChangeReceiver.class).setAction("com.belbevan.location"),
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onReceive(Context c, Intent i) {
    if (i.getAction().equals("com.belbevan.location")) {
      Location location = (Location) i.getExtras().get(
          LocationManager.KEY_LOCATION_CHANGED);

      if (location != null) {
        // Removes the request as soon as a fix arrives. The wake lock taken by startWakefulService
        // is held until the service completes the intent.
        unsubscribe(c);
        Intent service = new Intent(c, LocationChangeService.class)
            .setAction(i.getAction()).putExtra(
                LocationManager.KEY_LOCATION_CHANGED, location);
        startWakefulService(c, service);
      }
    }
  }
}
