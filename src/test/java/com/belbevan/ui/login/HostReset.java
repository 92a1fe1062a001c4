package com.belbevan.ui.login;

import android.compat.Compatibility;

import com.belbevan.model.db.OAGreenDao;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.rules.ExternalResource;

/**
 * Makes each test's Application behave as a fresh process of this app on a device would:
 * <ul>
 * <li>Robolectric creates a new Application for every test but keeps the classes, and with them
 * the process-wide singletons that the app sets up once per process; they are dropped after each
 * test.</li>
 * <li>Robolectric turns on every platform behaviour change whatever the target SDK. Clearing
 * preferences then calls listeners with a null key, which Android does only for apps targeting
 * R or later (this app targets 22), so that change is turned off.</li>
 * </ul>
 */
public final class HostReset extends ExternalResource {

    /**
     * SharedPreferencesImpl.CALLBACK_ON_CLEAR_CHANGE, enabled since R.
     */
    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    @Override
    protected void before() {
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton(CALLBACK_ON_CLEAR_CHANGE)));
    }

    @Override
    protected void after() {
        Compatibility.clearOverrides();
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
