package com.belbevan.ui.login;

import com.belbevan.model.db.OAGreenDao;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric creates a new Application for every test but keeps the classes, and with them the
 * process-wide singletons that the app sets up once per process. Dropped after each test, so the
 * next Application starts as a fresh process would.
 */
public final class HostReset {

    private HostReset() {
    }

    public static void afterTest() {
        clear(EventBus.class, "defaultInstance");
        clear(OAGreenDao.class, "mDaoSession");
        clear(Picasso.class, "singleton");
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
