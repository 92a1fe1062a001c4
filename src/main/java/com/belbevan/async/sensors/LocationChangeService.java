/*
 * Handles each intent on the IntentService worker thread. With a location extra it passes that
 * location to SensorsSupport.logLocationPressure; otherwise it calls the overload without one. The
 * spice manager is started for each intent and asked to stop afterwards. The wake lock from a
 * wakeful start is released last.
 */
package com.belbevan.async.sensors;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belbevan.async.synchronization.SynchronizationBroadcastReceiveir;
import com.octo.android.robospice.SpiceManager;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class LocationChangeService extends IntentService {
  @Inject
  SensorsSupport mSensors;

  @Inject
  SpiceManager mSpiceManager;

  public LocationChangeService() {
    super("LocationChangeService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ((Injectator) getApplication()).inject(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
      Location change = (Location) intent.getExtras().get(
          LocationManager.KEY_LOCATION_CHANGED);
      mSensors.logLocationPressure(getSpiceManager(), change);
    } else {
      mSensors.logLocationPressure(getSpiceManager());
    }
    stopSpiceManager();
    SynchronizationBroadcastReceiveir.completeWakefulIntent(intent);
  }

  protected SpiceManager getSpiceManager() {
    if (!mSpiceManager.isStarted()) {
      mSpiceManager.start(this);
    }

    return mSpiceManager;
  }

  protected void stopSpiceManager() {
    if (mSpiceManager != null && mSpiceManager.isStarted()) {
      mSpiceManager.shouldStop();
    }
  }
}
