/*
 * Decides whether a daily pressure log is needed and sends one, preferring the device pressure
 * sensor and falling back to the last known location. logPressure acts only while a non-empty auth
 * token is stored. It tries readPressureSensor first, and a false result sends it down the
 * location path. When no location is known yet, LocationChangeReceiver is subscribed instead of
 * sending a request. The static dayPressure and the private isLogNeeded both query the local OALog
 * table for rows within one calendar day.
 */
package com.belbevan.async.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.oalog.CreatePressureLogRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.octo.android.robospice.SpiceManager;

import org.joda.time.DateTime;

public class SensorsSupport {

    /**
     * Returns the newest row of type "AmbientalLog" tagged "pressure" within the calendar day of
     * dateTime, in that DateTime's own zone, skipping rows flagged as deleted locally; it returns
     * null when none match. For example, 14:30 on some day searches from 00:00:00.000 to
     * 23:59:59.999 of that same day.
     */
    public static OALog dayPressure(final Context context, final DateTime dateTime) {
        final DateTime today = dateTime.withTimeAtStartOfDay();
        final long start = today.withTimeAtStartOfDay().getMillis();
        final long end = today.withTime(23, 59, 59, 999).getMillis();
        final OALog logOALog = OAGreenDao.getDaoSession(context).getOALogDao().queryBuilder().where(
                OALogDao.Properties.Type.eq("AmbientalLog"),
                OALogDao.Properties.Tag.eq("pressure"),
                OALogDao.Properties.HappenedAt.between(start, end),
                OALogDao.Properties.IsDeletedLocally.notEq(true))
                .orderDesc(OALogDao.Properties.HappenedAt).limit(1).build().forCurrentThread().unique();
        return logOALog;
    }

    /**
     * Used for the sensor, location, sign-in preference and database lookups in every instance
     * method.
     */
    Context mContext;

    public SensorsSupport(Context context) {
        mContext = context;
    }

    /**
     * True if either source exists; sign-in state is not checked here.
     */
    public boolean isLogPressureSupported() {
        return isPressureSupported() || isLocationSupported();
    }

    public boolean isPressureSupported() {
        return Pressure.isSupported(mContext);
    }

    public boolean isLocationSupported() {
        return LastKnownLocation.isSupported(mContext);
    }

    /**
     * True only when a token is stored and no ambient or location log exists for today yet.
     */
    public boolean isLogPressureNeeded() {
        return isLogged() && isLogNeeded();
    }

    public void logPressure(final SpiceManager spiceManager) {
        if (isLogged()) {
            // A false result from the sensor read means the location path is used instead.
            if (!readPressureSensor(spiceManager)) {
                logLocationPressure(spiceManager);
            }
        }
    }

    public void logLocationPressure(final SpiceManager spiceManager) {
        final Location lastKnownLocation = LastKnownLocation.readValue(mContext);
        if (lastKnownLocation == null) {
            // With no location yet, nothing is logged in this call; the subscription is the only
            // effect.
            LocationChangeReceiver.subscribe(mContext);
        } else {
            logLocationPressure(spiceManager, lastKnownLocation);
        }
    }

    public void logLocationPressure(final SpiceManager spiceManager, final Location lastKnownLocation) {
        // The null listener means the request's result and failure are ignored here.
        spiceManager.execute(new CreatePressureLogRequest(lastKnownLocation), null);
    }

    private boolean readPressureSensor(final SpiceManager spiceManager) {
        // The boolean from Pressure.readValue is returned as is; logPressure treats false as the
        // sensor path not being taken.
        return Pressure.readValue(mContext, new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Every sensor event sends its own request; this listener never unregisters
                // itself. The reading comes after the caller has stopped the shared manager, so it
                // is started again for it.
                if (!spiceManager.isStarted()) {
                    spiceManager.start(mContext);
                }
                spiceManager.execute(new CreatePressureLogRequest(event), null);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        });
    }

    /**
     * Today runs from local midnight to 23:59:59.999; any non-deleted "AmbientalLog" or "location"
     * row in that range makes a new log unneeded.
     */
    private boolean isLogNeeded() {
        final DateTime startTime = DateTime.now().withTimeAtStartOfDay();
        final DateTime endTime = startTime.withTime(23, 59, 59, 999);
        final DaoSession daoSession = OAGreenDao.getDaoSession(mContext);

        final long count = daoSession.getOALogDao().queryBuilder().where(
                OALogDao.Properties.Type.in("AmbientalLog", "location"),
                OALogDao.Properties.HappenedAt.between(startTime.getMillis(), endTime.getMillis()),
                OALogDao.Properties.IsDeletedLocally.notEq(true)).limit(1).buildCount()
                .forCurrentThread().count();
        return count == 0;
    }

    /**
     * An empty token counts as signed out, the same as a missing one.
     */
    private boolean isLogged() {
        return SignInPreferences.hasAuthToken(mContext);
    }
}
