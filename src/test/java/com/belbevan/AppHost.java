package com.belbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevan.async.spice.retrofit.OARetrofitSpiceService;
import com.belbevan.stubserver.StubServer;
import com.belbevan.ui.login.LoginActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Android host's part for the tests and the start runner: the stand-in server on a loopback
 * port with the app's settings pointed at it, the RoboSpice service bound, the next screen started,
 * and the main looper run while background work finishes.
 */
public final class AppHost {

    private static StubServer sServer;

    private AppHost() {
    }

    /**
     * Starts the stand-in server once per JVM and points the app's endpoint, feed, weather and
     * Google user-info settings at it.
     */
    public static synchronized StubServer server() {
        if (sServer == null) {
            try {
                StubServer server = new StubServer();
                server.start(0);
                sServer = server;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("belbevan.endpoint", sServer.getBaseUrl());
            System.setProperty("belbevan.rss.url", sServer.getBaseUrl() + "rss");
            System.setProperty("belbevan.weather.url", sServer.getBaseUrl() + "weather");
            System.setProperty("belbevan.google.userinfo.url", sServer.getBaseUrl() + "oauth2/v1/userinfo");
        }
        return sServer;
    }

    /**
     * Starts the server and makes OARetrofitSpiceService bindable, as the host would on bindService.
     */
    public static void start() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        OARetrofitSpiceService service = Robolectric.setupService(OARetrofitSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OARetrofitSpiceService.class),
                service.onBind(new Intent(app, OARetrofitSpiceService.class)));
    }

    /**
     * Runs the main looper, giving other threads time, until the condition holds; fails after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper for the given time, so that work without a visible end can finish.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Creates and shows the activity that the given one started last, as the host would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("No activity was started by " + from.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates an account at the stand-in server as another device would (multipart POST /api/account)
     * and returns the server's JSON answer.
     */
    public static String createAccount(String name, String email, String password) {
        String boundary = "host-boundary";
        StringBuilder body = new StringBuilder();
        String[][] parts = {{"name", name}, {"email", email}, {"password", password},
                {"timezone", "UTC"}, {"locale", "en"}};
        for (String[] part : parts) {
            body.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part[0]).append("\"\r\n\r\n")
                    .append(part[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().getBaseUrl() + "api/account")
                    .openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new AssertionError("Account not created: " + connection.getResponseCode());
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the user in through the app's login screen and returns the screen the app opens then.
     */
    public static <T extends Activity> T signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_action).performClick();
        waitFor(login::isFinishing);
        return next(login);
    }

    /**
     * The texts that the activity shows, in view order.
     */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
