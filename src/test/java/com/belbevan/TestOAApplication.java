package com.belbevan;

import dagger.Module;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Robolectric creates this in place of OAApplication for every test, all in one JVM. A real process
 * starts with no default EventBus; this clears the one the previous test's application installed.
 */
public class TestOAApplication extends OAApplication {

    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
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
