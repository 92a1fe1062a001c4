/*
 * Drives the app's ambient pressure logging end to end under Robolectric. Each test signs a
 * registered user in, runs one sync, and then feeds it either a barometer event or a location fix.
 * The first two tests then check the single ambient log the server receives. The barometer test
 * adds a pressure sensor to the shadow sensor manager before the sync; the other two add none. The
 * last test only checks which location provider the fix is requested from. setUp shifts the Joda
 * clock to noon of the current day and tearDown restores it.
 */
package com.belbevan.async.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.OtherDevice;
import com.belbevan.async.synchronization.SynchronizationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorsSupportTest {

    private Application mApp;

    @Before
    public void setUp() {
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
        // Pressure is logged from 06:00: the day's clock is set to noon.
        DateTimeUtils.setCurrentMillisOffset(new DateTime().withTime(12, 0, 0, 0).getMillis() - System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // Restores Joda's system clock so the noon offset does not leak into later tests run in
        // the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * The ambient log the app uploaded, once the server has it.
     */
    private static JsonObject uploadedAmbientLog(OtherDevice me) {
        // Blocks until the server lists at least one log for this user; the next assert then
        // requires exactly one, so a duplicate upload fails the test.
        AppHost.waitFor(() -> me.logs().size() > 0);
        JsonArray atServer = me.logs();
        assertEquals(1, atServer.size());
        JsonObject log = atServer.get(0).getAsJsonObject();
        assertEquals("AmbientalLog", log.get("type").getAsString());
        return log;
    }

    @Test
    public void theBarometerReadingDuringSyncIsLoggedAndUploaded() {
        // The barometer is added to the shadow manager before the sync runs, so it is already
        // present for the whole run.
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        OtherDevice me = OtherDevice.register("Lou Bay", "lou.baro@example.com");
        AppHost.signIn("lou.baro@example.com", "secret123");

        HostServices.runNext(SynchronizationService.class);
        // Holds until some listener has registered with the sensor manager, so the event below is
        // not sent to an empty listener list.
        AppHost.waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
        // Delivers one reading of 1008.5 to every registered listener; the upload must carry it as
        // the string "1008.5" with units millibar.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(barometer, new float[]{1008.5f}).setTimestamp(1).build());

        JsonObject log = uploadedAmbientLog(me);
        assertEquals("pressure", log.get("tag").getAsString());
        assertEquals("1008.5", log.get("amount").getAsString());
        assertEquals("millibar", log.get("units").getAsString());
    }

    @Test
    public void withoutBarometerTheLocationFixAndTheWeatherGiveThePressure() {
        OtherDevice me = OtherDevice.register("Ada Sol", "ada.weather@example.com");
        AppHost.signIn("ada.weather@example.com", "secret123");
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);

        HostServices.runNext(SynchronizationService.class);
        // No fix is known yet: the app asks for one, and the location service answers.
        AppHost.waitFor(() -> !shadowOf(locations).getLocationUpdatePendingIntents().isEmpty());
        // The first requested pending intent is replayed by hand: its saved intent is copied and
        // given the fix under KEY_LOCATION_CHANGED, the extra that location updates carry.
        PendingIntent fixRequest = shadowOf(locations).getLocationUpdatePendingIntents().get(0);
        Location madrid = new Location(LocationManager.GPS_PROVIDER);
        madrid.setLatitude(40.42);
        madrid.setLongitude(-3.70);
        madrid.setTime(System.currentTimeMillis());
        Intent fix = new Intent(shadowOf(fixRequest).getSavedIntent()).putExtra(LocationManager.KEY_LOCATION_CHANGED, madrid);
        // Exactly one receiver must match the replayed fix; the location service it queues is then
        // run once.
        assertEquals(1, HostServices.broadcast(fix));
        HostServices.runNext(LocationChangeService.class);

        JsonObject log = uploadedAmbientLog(me);
        assertEquals("pressure", log.get("tag").getAsString());
        // The expected amount comes from the weather lookup for this fix rather than from a
        // sensor, and the notes credit that source.
        assertEquals("942.0", log.get("amount").getAsString());
        assertEquals("Pressure powered by OpenWeatherMap", log.get("notes").getAsString());
    }

    @Test
    public void withTheGpsOffTheFixIsAskedOfAnEnabledProvider() {
        OtherDevice.register("Ned Net", "ned.net@example.com");
        AppHost.signIn("ned.net@example.com", "secret123");
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and network is on, so the network provider is the only one of the two
        // enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        HostServices.runNext(SynchronizationService.class);
        AppHost.waitFor(() -> !shadowOf(locations).getLocationUpdatePendingIntents().isEmpty());
        // Exactly one pending intent must be registered under the network provider.
        assertEquals(1, shadowOf(locations).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
    }
}
