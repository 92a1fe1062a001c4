package com.belbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;

import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the health-plan tests: a signed-in user with the catalogs synchronized,
 * broadcasts handed to the manifest's receivers and started services run, as the system would.
 */
public final class PlanHost {

    private static final Map<Application, Integer> sDelivered = new WeakHashMap<>();

    private PlanHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static DaoSession db() {
        return OAGreenDao.getDaoSession(app());
    }

    /**
     * A new account signed in through the login screen, with the first synchronization run (it
     * fetches the medication and therapy catalogs). Returns the screen the sign-in opened.
     */
    public static Activity signedIn(String email) {
        AppHost.start();
        AppHost.createAccount("Ann Lee", email, "secret123");
        Activity screen = AppHost.signIn(email, "secret123");
        runStarted(SynchronizationService.class);
        // The sync's last step stores the window of planned doses it fetched.
        AppHost.waitFor(() -> db().getMedicationDao().count() > 0 && db().getTherapyDao().count() > 0
                && !GetPlannedDosesRequest.contemporaryPlannedDosesShouldExist(app()));
        AppHost.settle(300);
        deliverBroadcasts();
        return screen;
    }

    /**
     * Hands every broadcast sent since the last call to the receivers the manifest declares for
     * it, each to a new receiver instance, as the system does.
     */
    public static void deliverBroadcasts() {
        Application app = app();
        List<Intent> sent;
        while (true) {
            sent = shadowOf(app).getBroadcastIntents();
            int done = sDelivered.containsKey(app) ? sDelivered.get(app) : 0;
            if (done >= sent.size()) {
                return;
            }
            Intent intent = sent.get(done);
            sDelivered.put(app, done + 1);
            for (BroadcastReceiver receiver : manifestReceivers(intent)) {
                receiver.onReceive(app, intent);
            }
        }
    }

    private static List<BroadcastReceiver> manifestReceivers(Intent intent) {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (intent.getComponent() != null) {
            names.add(intent.getComponent().getClassName());
        } else {
            for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(
                    new Intent(intent).setPackage(app().getPackageName()), 0)) {
                names.add(info.activityInfo.name);
            }
        }
        for (String name : names) {
            try {
                receivers.add((BroadcastReceiver) Class.forName(name).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return receivers;
    }

    /**
     * Runs every started service of the given class (other started services are dropped), each
     * intent handled to its end. Returns how many were run.
     */
    public static <T extends IntentService> int runStarted(Class<T> type) {
        Application app = app();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                run(type, intent);
                count++;
            }
        }
        return count;
    }

    /**
     * Hands one intent to a new instance of the service and waits until it has been handled.
     */
    public static <T extends IntentService> void run(Class<T> type, Intent intent) {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Lets the clock run, as on a device, until the condition holds: the main looper runs what
     * falls due in steps of 100 ms, while background threads work.
     */
    public static void waitWithClock(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * GET of an API path at the stand-in server as the signed-in user; the JSON answer.
     */
    public static String serverGet(String path) {
        return server("GET", path, null);
    }

    /**
     * The signed-in user's other device (the web, another phone) calling the stand-in server with
     * the same account: the method on an API path, with an optional JSON body; the JSON answer.
     */
    public static String server(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + path)
                    .openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-AU-TOKEN", SignInPreferences.getAuthToken(app()));
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
