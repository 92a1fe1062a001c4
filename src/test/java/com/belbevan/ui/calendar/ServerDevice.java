package com.belbevan.ui.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.ui.DiaryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's other device: it registers the account and stores prescriptions and logs at the
 * stand-in server. The app gets them through its own sync, run as the host would start it.
 */
public final class ServerDevice {

    public static final String MEDICATION = "Ibuprofen 400mg Tablet";

    private final String mToken;

    public ServerDevice(String name, String email, String password) {
        mToken = JsonParser.parseString(AppHost.createAccount(name, email, password))
                .getAsJsonObject().get("auth_token").getAsString();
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
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + path)
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-AU-TOKEN", mToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new AssertionError("Not stored: " + connection.getResponseCode());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in through the login screen, runs the sync the app asks the host to start and waits
     * until its last step (planned doses) and the body-part catalog are stored.
     */
    public static DiaryActivity signInAndSync(String email, String password) {
        DiaryActivity diary = AppHost.signIn(email, password);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (SynchronizationService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(SynchronizationService.class, intent).create().startCommand(0, 1);
            }
        }
        DaoSession session = OAGreenDao.getDaoSession(RuntimeEnvironment.getApplication());
        AppHost.waitFor(() -> !GetPlannedDosesRequest.contemporaryPlannedDosesShouldExist(RuntimeEnvironment.getApplication())
                && session.getBodyPartDao().count() > 0);
        AppHost.settle(500);
        return diary;
    }

    /** Selects a diary tab as the user does and returns its fragment once shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openTab(DiaryActivity diary, int position, Class<T> type) {
        ((TabLayout) diary.findViewById(R.id.section_tabs)).getTabAt(position).select();
        AppHost.settle(300);
        for (Fragment fragment : diary.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }
}
