package com.belbevan.ui.calendar;

import com.belbevan.OtherDevice;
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
        StringBuilder ical = new StringBuilder("DTSTART;TZID=" + DateTimeZone.getDefault().getID() + ":"
                + since.toString("yyyyMMdd") + "T000000");
        for (int hour : hours) {
            ical.append("\nRRULE:FREQ=DAILY;INTERVAL=1;BYHOUR=").append(hour).append(";BYMINUTE=0");
        }
        JsonObject prescription = new JsonObject();
        prescription.addProperty("type", "DosePrescription");
        prescription.addProperty("medication", MEDICATION);
        prescription.addProperty("amount", "1");
        prescription.addProperty("units", "tablet");
        prescription.addProperty("form", "Tablet");
        prescription.addProperty("created_at", since.getMillis() / 1000);
        prescription.addProperty("ical", ical.toString());
        post("api/prescriptions", prescription);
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
