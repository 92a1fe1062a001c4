/*
 * Creates an ambient pressure log and uploads it. With a sensor event the log is built at once
 * from the event's first value. With a location the log is built only when the request runs in the
 * background: the pressure is fetched from OpenWeatherMap for that latitude and longitude, and if
 * none is obtained a location-only log is stored instead. Network and parse failures all end as a
 * pressure of 0, which selects that fallback.
 */
package com.belbevan.async.spice.requests.oalog;

import android.hardware.SensorEvent;
import android.location.Location;

import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.model.greendao.OALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePressureLogRequest extends AbstractAddEditSynchronizableRequest<OALog> {
    /**
     * Set only by the location constructor, which leaves the synchronizable item unset until
     * runInBackground.
     */
    private Location mLocation = null;

    public CreatePressureLogRequest(SensorEvent event) {
        super(OALog.class);
        setSynchronizableItem(createPressureLog(event));
    }

    public CreatePressureLogRequest(Location location) {
        super(OALog.class);
        this.mLocation = location;
    }

    @Override
    protected String getItemUpdatedEvent() {
        return "pressure_updated";
    }

    @Override
    protected OALog executeNetworkOperation() {
        return getService().createLog(getSynchronizableItem());
    }

    @Override
    protected OALog runInBackground() throws Exception {
        // Builds the log only once, on the first run, when no item exists yet.
        if (getSynchronizableItem() == null && mLocation != null) {
            createLogFromLocation();
        }
        // Cleared so the location is used at most once.
        mLocation = null;

        return super.runInBackground();
    }

    private void createLogFromLocation() {
        float mbars = getRemotePressure(mLocation);
        // A result of 0 means the fetch failed or the response had no pressure field.
        if (mbars > 0.0) {
            OALog log = createPressureLog(mbars);
            log.setNotes("Pressure powered by OpenWeatherMap");
            setSynchronizableItem(log);
        } else {
            //No remote pressure available: store the location only
            setSynchronizableItem(createLocationLog(mLocation));
        }
    }

    private OALog createPressureLog(SensorEvent event) {
        // Reads only the first value of the event as millibars.
        return createPressureLog(event.values[0]);
    }

    private OALog createPressureLog(float mbars) {
        OALog log = new OALog();
        log.setType("AmbientalLog");
        log.setTag("pressure");
        log.setAmount(String.valueOf(mbars));
        log.setUnits("millibar");
        // Sensor and fetched-pressure logs get their timestamps from touchTimestamps, while
        // location-only logs take the location's own time.
        log.touchTimestamps();
        return log;
    }

    private OALog createLocationLog(Location location) {
        OALog log = new OALog();
        log.setType("AmbientalLog");
        log.setTag("location");
        log.setUnits("millibar");
        // Location time is in milliseconds since the epoch.
        log.setHappenedAt(location.getTime());
        log.setLocation(location.getLatitude(), location.getLongitude());
        return log;
    }

    //////////////////////////////////////////////////////////////////////
    /////            FETCHING DATA FROM OPENWEATHERMAP
    //////////////////////////////////////////////////////////////////////
    private float getRemotePressure(Location location) {
        // The base URL can be overridden with a system property; the coordinates are appended as
        // query parameters.
        String api_endpoint = System.getProperty("belbevan.weather.url", "https://api.openweathermap.org/data/2.5/weather") + "?mode=json&APPID=YOUR_OPENWEATHERMAP_APP_ID&lat="
                + location.getLatitude() + "&lon=" + location.getLongitude();
        float result = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(api_endpoint).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();

            // Only responses below 400 are read; others leave the result at 0.
            if (connection.getResponseCode() < 400) {
                InputStream is = connection.getInputStream();
                StringBuilder buffer = new StringBuilder();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    char[] block = new char[1024];
                    int bytesRead;

                    // read returns -1 at end of stream, which ends the loop.
                    while ((bytesRead = in.read(block)) > 0) {
                        buffer.append(block, 0, bytesRead);
                    }
                } finally {
                    // Closed in finally so the stream is released even if reading throws.
                    is.close();
                }
                try {
                    result = parseResponse(buffer.toString());
                } catch (JSONException|NumberFormatException e) {
                    //no worries. Treat as no pressure available.
                }
            }

        } catch (IOException e) {
            // Treat as an empty response
        } finally {
            if (connection != null) {
                // Disconnects on every path, including after an IOException.
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Prefers ground-level pressure over the pressure field, e.g. a main object of
     * {"pressure":1013,"grnd_level":1002} gives 1002; with neither key present it returns 0.
     */
    private float parseResponse(String json) throws JSONException, NumberFormatException {
        JSONObject jsonObj = new JSONObject(json);
        JSONObject mainObject = jsonObj.getJSONObject("main");
        if (mainObject.has("grnd_level")) {
            return Float.valueOf(mainObject.getString("grnd_level"));
        }
        if (mainObject.has("pressure")) {
            return Float.valueOf(mainObject.getString("pressure"));
        }
        return 0;
    }
}
