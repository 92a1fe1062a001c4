/*
 * Supplies one graph-wide cached thread pool as the ExecutorService for EventBusInitializer; the
 * library and incomplete flags tolerate unused or externally supplied bindings.
 */
package com.belbevan.modules;

import com.belbevan.utils.EventBusInitializer;

import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

@dagger.Module(
        injects = {
                EventBusInitializer.class,
        },
        complete = false,
        library = true
)
public class EventBusModule {

    @Provides
    @Singleton
    ExecutorService provideExecutorService() {
        return Executors.newCachedThreadPool();
    }
}
