/*
 * Installs, once per process, a lifecycle callback that checks each destroyed activity against the
 * input method manager's served and next-served views. When either view's root is that activity's
 * decor view, the manager's private finishInputLocked is called. The private fields and the method
 * are looked up by reflection before the callback is registered. If any lookup fails, no callback
 * is registered.
 */
package com.belbevan.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * On Android 4.1 to 6.0 the InputMethodManager keeps the last focused view (mServedView,
 * mNextServedView) after its activity is destroyed, and with it the whole activity. When an
 * activity is destroyed while one of its views is still held, the manager is made to let go.
 */
public final class IMMLeaks {

    private static boolean sInstalled;

    private IMMLeaks() {}

    /**
     * Safe to call from every activity: the fix is installed once per process.
     */
    public static synchronized void fixFocusedViewLeak(Application application) {
        if (sInstalled || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        // This is set before the reflective lookups, so a later call does not retry on a platform
        // where a lookup failed.
        sInstalled = true;
        final InputMethodManager inputMethodManager =
                (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        final Field servedViewField;
        final Field nextServedViewField;
        final Field lockField;
        final Method finishInputLockedMethod;
        try {
            servedViewField = InputMethodManager.class.getDeclaredField("mServedView");
            servedViewField.setAccessible(true);
            nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
            nextServedViewField.setAccessible(true);
            // The object held in mH becomes the monitor that the callback holds while it reads the
            // views and finishes input.
            lockField = InputMethodManager.class.getDeclaredField("mH");
            lockField.setAccessible(true);
            finishInputLockedMethod = InputMethodManager.class.getDeclaredMethod("finishInputLocked");
            finishInputLockedMethod.setAccessible(true);
        } catch (Exception e) {
            // This platform's manager looks different: leave it alone.
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    Object lock = lockField.get(inputMethodManager);
                    // A null mH object leaves nothing to synchronize on, so the destroyed activity
                    // is skipped.
                    if (lock == null) {
                        return;
                    }
                    // Both field reads and the finish call happen under one lock, so code
                    // synchronizing on the same object cannot change the views in between.
                    synchronized (lock) {
                        if (belongsTo((View) servedViewField.get(inputMethodManager), activity)
                                || belongsTo((View) nextServedViewField.get(inputMethodManager), activity)) {
                            finishInputLockedMethod.invoke(inputMethodManager);
                        }
                    }
                } catch (Exception e) {
                    // A reflection failure here is only printed and does not stop the activity's
                    // destruction.
                    e.printStackTrace();
                }
            }

            // The remaining callbacks are empty bodies that the interface requires.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * peekDecorView does not create a decor view, so a window without one never matches a view.
     */
    private static boolean belongsTo(View view, Activity activity) {
        return view != null && activity.getWindow() != null
                && view.getRootView() == activity.getWindow().peekDecorView();
    }
}
