/*
 * Application subclass that, after the base setup, also starts Crashlytics through Fabric, even
 * when tests are running.
 */
package com.belbevan;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class OAApplication extends BaseOAApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
    }
}
