package com.belbevan.ui.calendar;

import com.belbevan.OtherDevice;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The user's other device: it registers the account and stores prescriptions and logs at the
 * stand-in server. The app gets them through its own sync (AppHost.signInAndSync).
 */
public final class ServerDevice {

    public static final String MEDICATION = "Ibuprofen 400mg Tablet";

    private final OtherDevice mDevice;

    public ServerDevice(String name, String email) {
        mDevice = OtherDevice.register(name, email);
    }

    /** Midnight of today in the device zone, the zone the app's calendar works in. */
    public static DateTime today() {
        return DateTime.now(DateTimeZone.getDefault()).withTimeAtStartOfDay();
    }

    /** A dose prescription of MEDICATION since the given day, daily at the given hours (none: as needed). */
    public void prescribe(DateTime since, int... hours) {
        DateTime start = since.withTimeAtStartOfDay();
        DateTime[] times = new DateTime[hours.length];
        for (int i = 0; i < hours.length; i++) {
            times[i] = start.withHourOfDay(hours[i]);
        }
        mDevice.post("api/prescriptions", DiaryHost.dosePrescriptionFrom(MEDICATION, start, times));
    }

    /** A dose of MEDICATION taken at the given time. */
    public void dose(DateTime at) {
        JsonObject log = log("DoseLog", at, "1");
        log.addProperty("medication", MEDICATION);
        log.addProperty("units", "tablet");
        log.addProperty("prescribed", true);
        post("api/logs", log);
    }

    /** A log to complete with its own fields before {@link #post}. */
    public static JsonObject log(String type, DateTime at, String amount) {
        JsonObject log = new JsonObject();
        log.addProperty("type", type);
        log.addProperty("happened_at", at.getMillis() / 1000);
        log.addProperty("created_at", at.getMillis() / 1000);
        if (amount != null) {
            log.addProperty("amount", amount);
        }
        return log;
    }

    public void post(String path, JsonObject body) {
        mDevice.post(path, body.toString());
    }
}
