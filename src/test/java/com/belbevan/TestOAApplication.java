package com.belbevan;

import android.compat.Compatibility;

import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.model.db.OAGreenDao;
import com.squareup.picasso.Picasso;

import dagger.Module;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/**
 * Robolectric creates this in place of OAApplication for every test, all in one JVM, keeping the
 * classes and with them the process-wide state the app sets up once per process. A real process
 * starts without it: this clears the default EventBus, the database session, Picasso's singleton
 * and the last network state that the previous test's application left behind.
 * <p/>
 * Robolectric also turns on every platform behaviour change whatever the target SDK: clearing
 * preferences then calls listeners with a null key, which Android does only for apps targeting R
 * or later (this app targets 22), so that change is turned off.
 */
public class TestOAApplication extends OAApplication {

    /**
     * SharedPreferencesImpl.CALLBACK_ON_CLEAR_CHANGE, enabled since R.
     */
    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    @Override
    public void onCreate() {
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton(CALLBACK_ON_CLEAR_CHANGE)));
        reset(EventBus.class, "defaultInstance", null);
        reset(OAGreenDao.class, "mDaoSession", null);
        reset(Picasso.class, "singleton", null);
        reset(NetworkChangeReceiver.class, "mOffline", true);
        super.onCreate();
    }

    private static void reset(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's modules list OAApplication as the class to inject; this module lists this subclass.
     */
    @Override
    public void setObjectGraph(Object[] modules) {
        Object[] withTest = Arrays.copyOf(modules, modules.length + 1);
        withTest[modules.length] = new TestModule();
        super.setObjectGraph(withTest);
    }

    @Module(injects = TestOAApplication.class, complete = false, library = true)
    public static class TestModule {
    }
}
