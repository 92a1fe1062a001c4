package com.belbevan.async;

import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.model.db.OAGreenDao;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the static state of the previous test's app in the same JVM: the default
 * EventBus (which may be installed only once), the database session opened on the previous app's
 * files, the last network state. A new process starts without them: tests clear them before the
 * app is created (with a lazily created application).
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void clearStatics() {
        reset(EventBus.class, "defaultInstance", null);
        reset(OAGreenDao.class, "mDaoSession", null);
        reset(NetworkChangeReceiver.class, "mOffline", true);
    }

    private static void reset(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
