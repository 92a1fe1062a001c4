/*
 * Re-registers the device for push messages when the instance ID token changes. The stored
 * registration id is cleared and a registration request is queued on a SpiceManager that is
 * started on demand and asked to stop when the service is destroyed.
 */
package com.belbevan.async.push;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.belbevan.async.spice.requests.push.GcmRegisterRequest;
import com.belbevan.utils.PushGcmSupport;
import com.octo.android.robospice.SpiceManager;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class TokenIDListenerService extends InstanceIDListenerService {

    @Inject SpiceManager mSpiceManager;

    @Override
    public void onDestroy() {
        stopSpiceManager();
        super.onDestroy();
    }

    @Override
    public void onTokenRefresh() {
        // Drop the stored registration id and register again with the new token.
        PushGcmSupport.clearRegistrationId(this);
        getSpiceManager().execute(new GcmRegisterRequest(), null);
    }

    /**
     * Fields are injected on every call here, so mSpiceManager stays null until the first call.
     * The null check in stopSpiceManager covers a service destroyed before any token refresh.
     */
    private SpiceManager getSpiceManager() {
        ((Injectator) getApplication()).inject(this);
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(this);
        }
        return mSpiceManager;
    }

    private void stopSpiceManager() {
        if (mSpiceManager != null && mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }
}
