package com.belbevan.async;

import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.model.db.OAGreenDao;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the static state of the previous test's app in the same JVM: the default
 * EventBus (which may be installed only once), the database session opened on the previous app's
 * files, the last network state. A new process starts without them: tests clear them before the
 * app is created (with a lazily created application), and again when they end, for the tests of
 * other classes that follow.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    /**
     * Work the previous test left running may still post events or open the database, which
     * brings that state back, so it is cleared until it stays cleared for a while.
     */
    public static void clearStatics() {
        long end = System.currentTimeMillis() + 20000;
        do {
            reset(EventBus.class, "defaultInstance", null);
            reset(OAGreenDao.class, "mDaoSession", null);
            reset(NetworkChangeReceiver.class, "mOffline", true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while ((get(EventBus.class, "defaultInstance") != null || get(OAGreenDao.class, "mDaoSession") != null)
                && System.currentTimeMillis() < end);
    }

    private static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
