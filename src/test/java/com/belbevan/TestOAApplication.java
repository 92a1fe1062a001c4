package com.belbevan;

import android.compat.Compatibility;
import android.content.Context;

import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.squareup.picasso.Picasso;

import butterknife.internal.DebouncingOnClickListener;

import dagger.Module;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Robolectric creates this in place of OAApplication for every test, all in one JVM, keeping the
 * classes and with them the process-wide state the app sets up once per process. A real process
 * starts without it: this clears the default EventBus, the database session, Picasso's singleton,
 * the last network state and ButterKnife's click debouncer (shut by a tap whose re-enabling
 * runnable the previous test never ran) that the previous test's application left behind.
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
        reset(Picasso.class, "singleton", null);
        reset(DebouncingOnClickListener.class, "enabled", true);
        reset(NetworkChangeReceiver.class, "mOffline", true);
        // The previous test's screens stay subscribed to its bus, and its late requests would have
        // them load again from that test's database: they hear nothing more.
        EventBus previousBus = (EventBus) get(EventBus.class, "defaultInstance");
        if (previousBus != null) {
            ((Map<?, ?>) get(previousBus, "subscriptionsByEventType")).clear();
            ((Map<?, ?>) get(previousBus, "typesBySubscriber")).clear();
        }
        AppHost.awaitPreviousWork();
        reset(OAGreenDao.class, "mDaoSession", null);
        // Work the previous test left running may ask for the default EventBus, which creates one.
        // EventBus creates and installs it holding this lock, so that work waits until the
        // application has installed its own.
        synchronized (EventBus.class) {
            reset(EventBus.class, "defaultInstance", null);
            super.onCreate();
        }
        dropStaleSession(this);
    }

    /**
     * A message the previous test's app left on a background looper can still open the database
     * with that app's files after the reset above; such a session is dropped again, so this test's
     * app opens its own.
     */
    static void dropStaleSession(Context context) {
        Object session = get(OAGreenDao.class, "mDaoSession");
        if (session != null && !((DaoSession) session).getDatabase().getPath()
                .equals(context.getDatabasePath("oa-database.db").getPath())) {
            reset(OAGreenDao.class, "mDaoSession", null);
        }
    }

    private static Object get(Class<?> owner, String name) {
        return get(owner, null, name);
    }

    private static Object get(Object owner, String name) {
        return get(owner.getClass(), owner, name);
    }

    private static Object get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
