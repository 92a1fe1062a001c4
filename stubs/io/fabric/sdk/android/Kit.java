// Stand-in for Fabric (not served here): a component started by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context mContext;

    void start(Context context) {
        mContext = context;
    }
}
