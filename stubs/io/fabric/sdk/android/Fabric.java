// Stand-in for Fabric (not served here): starts the kits it is given once per process and keeps them.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * The first call starts its kits; later calls return the same instance and start nothing
     * more.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
            for (Kit kit : kits) {
                kit.start(appContext);
                sInstance.mKits.add(kit);
            }
        }
        return sInstance;
    }
}
