package com.belbevan.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A signed-in user for the diary tests: the account, data another device sends to the server, the
 * sync the host starts after sign-in, and lookups of what the app shows.
 */
public final class DiaryHost {

    public static final String PASSWORD = "secret123";

    private DiaryHost() {
    }

    /** Creates the account at the server and returns its auth token, for calls as another device. */
    public static String account(String email) {
        return JsonParser.parseString(AppHost.createAccount("Ann Lee", email, PASSWORD))
                .getAsJsonObject().get("auth_token").getAsString();
    }

    /** Signs in through the login screen, runs the sync the sign-in starts and waits until it holds. */
    public static DiaryActivity signIn(String email, BooleanSupplier synced) {
        DiaryActivity diary = AppHost.signIn(email, PASSWORD);
        runStartedSync();
        AppHost.waitFor(() -> session().getBodyPartDao().count() > 0 && synced.getAsBoolean());
        AppHost.settle(300);
        waitLoaded(diary);
        return diary;
    }

    /** Waits until the screen's loaders, and those of its fragments, have delivered. */
    public static void waitLoaded(FragmentActivity screen) {
        AppHost.waitFor(() -> !screen.getSupportLoaderManager().hasRunningLoaders()
                && loaded(screen.getSupportFragmentManager()));
    }

    private static boolean loaded(FragmentManager fragments) {
        if (fragments.getFragments() != null) {
            for (Fragment fragment : fragments.getFragments()) {
                if (fragment != null && fragment.isAdded() && (fragment.getLoaderManager().hasRunningLoaders()
                        || !loaded(fragment.getChildFragmentManager()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Runs the SynchronizationService that the app asked the host to start. */
    public static void runStartedSync() {
        runStartedService(SynchronizationService.class);
    }

    /** Runs the next start of this service the app asked for; starts of other services before it are dropped. */
    public static void runStartedService(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " was started");
    }

    /** Hands the receiver the last broadcast the app sent with this action, as the host would. */
    public static void deliverBroadcast(String action, BroadcastReceiver receiver) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                receiver.onReceive(RuntimeEnvironment.getApplication(), sent.get(i));
                return;
            }
        }
        throw new AssertionError("No broadcast " + action);
    }

    /** Taps the view and lets the main looper run, as between two taps of a user. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the link of the sentence whose text is this, as a user does. */
    public static void tapLink(TextView sentence, String linkText) {
        Spanned text = (Spanned) sentence.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (linkText.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(sentence);
                AppHost.settle(100);
                return;
            }
        }
        throw new AssertionError("No link \"" + linkText + "\" in: " + text);
    }

    /** Turns the picker of the open dialog to the entry shown as this, then presses OK. */
    public static void pick(String shown) {
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker);
        pickNumber(Arrays.asList(picker.getDisplayedValues()).indexOf(shown));
    }

    /** Turns the number picker of the open dialog to this value, then presses OK. */
    public static void pickNumber(int value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberpicker)).setValue(value);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public static DaoSession session() {
        return OAGreenDao.getDaoSession(RuntimeEnvironment.getApplication());
    }

    /** POSTs JSON to the server as another device of the user. */
    public static JsonObject post(String token, String path, String json) {
        return JsonParser.parseString(call("POST", token, path, json)).getAsJsonObject();
    }

    /** What the server holds for the user, e.g. "api/logs". */
    public static JsonArray get(String token, String path) {
        return JsonParser.parseString(call("GET", token, path, null)).getAsJsonArray();
    }

    private static String call(String method, String token, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + path)
                    .openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-AU-TOKEN", token);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new AssertionError(method + " " + path + ": " + connection.getResponseCode());
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A dose prescription taken every day at the given times, in the device zone, as the app writes
     * it; without times it is taken as needed.
     */
    public static String dosePrescription(String medication, DateTime... times) {
        DateTime start = times.length > 0 ? times[0] : DateTime.now();
        StringBuilder ical = new StringBuilder("DTSTART;TZID=").append(start.getZone().getID()).append(':')
                .append(start.minusDays(7).toString(DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss")));
        for (DateTime time : times) {
            ical.append("\\nRRULE:FREQ=DAILY;INTERVAL=1;BYHOUR=").append(time.getHourOfDay())
                    .append(";BYMINUTE=").append(time.getMinuteOfHour());
        }
        return "{\"type\":\"DosePrescription\",\"medication\":\"" + medication + "\",\"amount\":\"1\","
                + "\"units\":\"tablet\",\"form\":\"Tablet\",\"ical\":\"" + ical + "\"}";
    }

    /**
     * A therapy prescription of one catalog exercise at the given time, every day or, with a day
     * such as "MO", weekly on that day.
     */
    public static String therapyPrescription(String name, DateTime time, String weekday) {
        return "{\"type\":\"TherapyPrescription\",\"ical\":\"DTSTART;TZID=" + time.getZone().getID() + ":"
                + time.minusDays(7).toString(DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss"))
                + "\\nRRULE:FREQ=" + (weekday == null ? "DAILY" : "WEEKLY;BYDAY=" + weekday) + ";INTERVAL=1;BYHOUR="
                + time.getHourOfDay() + ";BYMINUTE=" + time.getMinuteOfHour() + "\",\"items\":[{\"name\":\"" + name
                + "\",\"type\":\"TherapyItem\",\"series\":3,\"reps\":10}]}";
    }

    /** A log as the server keeps it; amount as on the wire, time in seconds. */
    public static String log(String type, String amount, DateTime at, String extra) {
        return "{\"type\":\"" + type + "\",\"amount\":" + (amount == null ? "null" : "\"" + amount + "\"")
                + ",\"happened_at\":" + at.getMillis() / 1000 + (extra == null ? "" : "," + extra) + "}";
    }

    /** Waits out the last minutes of the day, so "today" stays the same day for the whole test. */
    public static void awayFromMidnight() {
        long left = DateTime.now().plusDays(1).withTimeAtStartOfDay().getMillis() - System.currentTimeMillis();
        if (left < 3 * 60 * 1000) {
            try {
                Thread.sleep(left + 1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text view with exactly this text under the view, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }
}
