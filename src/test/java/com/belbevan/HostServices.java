package com.belbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the app's components: broadcasts handed to the receivers the manifest
 * declares for them (enabled ones only), and start requests handed to newly created services.
 */
public final class HostServices {

    private static final Map<Application, Integer> sDelivered = new WeakHashMap<>();

    private HostServices() {
    }

    /**
     * Delivers the broadcast to each enabled manifest receiver that takes it; returns how many did.
     */
    public static int broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        int delivered = 0;
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
            int state = pm.getComponentEnabledSetting(new ComponentName(app, info.activityInfo.name));
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && !info.activityInfo.enabled)) {
                continue;
            }
            delivered++;
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(app, new Intent(intent));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return delivered;
    }

    /**
     * Delivers every broadcast the app sent since the last call (those sent meanwhile too), each
     * once and in order, as the system does.
     */
    public static void deliverSent() {
        Application app = RuntimeEnvironment.getApplication();
        for (int done = sDelivered.getOrDefault(app, 0); done < shadowOf(app).getBroadcastIntents().size(); done++) {
            sDelivered.put(app, done + 1);
            broadcast(shadowOf(app).getBroadcastIntents().get(done));
        }
    }

    /**
     * Fires a broadcast PendingIntent, as the alarm or location service does.
     */
    public static int broadcast(PendingIntent operation) {
        return broadcast(shadowOf(operation).getSavedIntent());
    }

    /**
     * The intent of the next startService/startWakefulService call for the class, or null; starts of
     * other services before it are passed over.
     */
    public static Intent nextStart(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Creates the service and hands it the next start request the app made for it.
     */
    public static <T extends Service> T runNext(Class<T> type) {
        Intent intent = nextStart(type);
        if (intent == null) {
            throw new AssertionError("The app did not start " + type.getSimpleName());
        }
        return run(type, intent);
    }

    public static <T extends Service> T run(Class<T> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /**
     * Runs every start request the app made for the IntentService, each to its end; starts of other
     * services are passed over.
     */
    public static void runAll(Class<? extends IntentService> type) {
        Intent intent;
        while ((intent = nextStart(type)) != null) {
            runToEnd(type, intent);
        }
    }

    /**
     * Hands the intent to a new instance of the IntentService and waits until it has handled it.
     */
    public static void runToEnd(Class<? extends IntentService> type, Intent intent) {
        Service service = run(type, intent);
        AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }
}
