package com.belbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.async.spice.retrofit.OARetrofitSpiceService;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.stubserver.StubServer;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.login.LoginActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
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
    private static OARetrofitSpiceService sService;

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
        TestOAApplication.dropStaleSession(app);
        OARetrofitSpiceService service = Robolectric.setupService(OARetrofitSpiceService.class);
        sService = service;
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OARetrofitSpiceService.class),
                service.onBind(new Intent(app, OARetrofitSpiceService.class)));
    }

    /**
     * Waits, for up to 60 s, until the requests that the previous test's RoboSpice service still runs
     * and the loaders its screens still run have ended: they would otherwise open the previous
     * test's database again, or write the previous user's data into the next test's.
     */
    static void awaitPreviousWork() {
        try {
            List<ThreadPoolExecutor> executors = new ArrayList<>();
            executors.add((ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
                    .getField("THREAD_POOL_EXECUTOR").get(null));
            if (sService != null) {
                Object processor = field(sService, "requestProcessor");
                executors.add((ThreadPoolExecutor) field(field(processor, "requestRunner"), "executorService"));
            }
            long end = System.currentTimeMillis() + 60000;
            for (ThreadPoolExecutor executor : executors) {
                while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        sService = null;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Runs the main looper, giving other threads time, until the condition holds; fails after 60 s
     * (a loaded machine may need that long). A row or item the condition reads that is not there yet
     * (a null or an index out of bounds) counts as "not yet".
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        RuntimeException notThereYet = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                notThereYet = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app", notThereYet);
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
     * Creates an account at the stand-in server as another device would (multipart POST /api/account,
     * with the extra fields given as name, value pairs) and returns the server's JSON answer.
     */
    public static JsonObject createAccount(String name, String email, String password, String... fields) {
        String boundary = "host-boundary";
        StringBuilder body = new StringBuilder();
        List<String> parts = new ArrayList<>(Arrays.asList("name", name, "email", email, "password", password,
                "timezone", "UTC", "locale", "en"));
        parts.addAll(Arrays.asList(fields));
        for (int i = 0; i < parts.size(); i += 2) {
            body.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(parts.get(i)).append("\"\r\n\r\n")
                    .append(parts.get(i + 1)).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        return OtherDevice.call(null, "POST", "api/account", "multipart/form-data; boundary=" + boundary,
                body.toString()).getAsJsonObject();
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
     * Signs in through the login screen, runs the sync the sign-in starts, as the host would, and waits
     * until the condition holds, the sync's last step (planned doses) and the body-part catalog are
     * stored and the diary's loaders have delivered.
     */
    public static DiaryActivity signInAndSync(String email, String password, BooleanSupplier synced) {
        DiaryActivity diary = signIn(email, password);
        HostServices.runNext(SynchronizationService.class);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> !GetPlannedDosesRequest.contemporaryPlannedDosesShouldExist(app)
                && OAGreenDao.getDaoSession(app).getBodyPartDao().count() > 0 && synced.getAsBoolean());
        settle(500);
        waitLoaded(diary);
        return diary;
    }

    /**
     * Waits until the screen's loaders, and those of its fragments, have delivered.
     */
    public static void waitLoaded(FragmentActivity screen) {
        waitFor(() -> !screen.getSupportLoaderManager().hasRunningLoaders()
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
