/*
 * Takes a single reading from the default pressure sensor and forwards it to a caller's listener.
 * readValue registers a new Pressure instance with the sensor manager. The first event unregisters
 * it and then passes the event on, so each call delivers at most one event. readValue returns
 * false when there is no pressure sensor or registration fails.
 */
package com.belbevan.async.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Pressure implements SensorEventListener {
  public static boolean readValue(Context c, SensorEventListener listener) {
    Pressure p = new Pressure();
    return p.register(c, listener);
  }

  public static boolean isSupported(Context c) {
    SensorManager sm = (SensorManager) c
        .getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = sm
        .getDefaultSensor(Sensor.TYPE_PRESSURE);
    return sensor != null;
  }

  private SensorManager mSensorManager = null;

  private SensorEventListener mListener = null;

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Copied before unregister clears the field, so the event can still be forwarded.
    SensorEventListener listener = mListener;
    unregister();
    if (listener != null) {
      listener.onSensorChanged(event);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  private boolean register(Context c, SensorEventListener listener) {
    mSensorManager = (SensorManager) c
        .getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = mSensorManager
        .getDefaultSensor(Sensor.TYPE_PRESSURE);
    final boolean registered = sensor != null
        && mSensorManager.registerListener(this, sensor,
            SensorManager.SENSOR_DELAY_NORMAL);
    if (registered) {
      mListener = listener;
    } else {
      // On failure both fields are cleared, so unregister has nothing to undo.
      mSensorManager = null;
      mListener = null;
    }

    return registered;
  }

  private void unregister() {
    if (mSensorManager != null) {
      mSensorManager.unregisterListener(this);
      mSensorManager = null;
      mListener = null;
    }
  }
}
