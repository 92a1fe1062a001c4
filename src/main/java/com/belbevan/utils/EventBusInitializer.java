/*
 * Installs the default greenrobot EventBus with an injected ExecutorService, which the bus uses
 * for background and async delivery; constructing the object is enough to do this.
 */
package com.belbevan.utils;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class EventBusInitializer {

    @Inject ExecutorService mExecutorService;

    public EventBusInitializer(Context context) {
        configureEventBus(context);
    }

    public void configureEventBus(Context context) {
        ((Injectator)context.getApplicationContext()).inject(this);
        EventBus.builder().executorService(mExecutorService).installDefaultEventBus();
    }

}
