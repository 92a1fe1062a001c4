/*
 * Reads the most recent cached location without requesting a new fix. The provider that the
 * default Criteria rank best is tried first, then every other enabled provider in turn. The result
 * is null when no provider has a cached fix.
 */
package com.belbevan.async.sensors;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

class LastKnownLocation {
  public static boolean isSupported(Context c) {
    LocationManager lm = (LocationManager) c
        .getSystemService(Context.LOCATION_SERVICE);

    // Supported means at least one provider is enabled.
    return (lm != null && !lm.getProviders(true).isEmpty());
  }

  public static Location readValue(Context c) {

    Location last = null;

    // ignores the possibility of failure
    LocationManager lm = (LocationManager) c.getApplicationContext()
        .getSystemService(Context.LOCATION_SERVICE);
    String preferred = lm.getBestProvider(new Criteria(), true);
    if (preferred != null) {
      last = lm.getLastKnownLocation(preferred);
    }

    if (last == null) {
      for (String name : lm.getProviders(true)) {
        if (name != null) {
          last = lm.getLastKnownLocation(name);
          if (last != null)
            break;
        }
      }
    }

    return last;
  }
}
