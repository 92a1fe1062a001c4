/*
 * Subscribes the device for push messages. It either posts a registration id it was given, or
 * first gets one synchronously through PushGcmSupport and then posts that one. An id it obtained
 * itself is stored locally only when the server answers with an id. When no network is available
 * the result is null.
 */
package com.belbevan.async.spice.requests.push;

import android.content.Context;
import android.text.format.DateUtils;

import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.utils.PushGcmSupport;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

public class GcmRegisterRequest extends BaseRetrofitRequest<SubscriptionResult> {
    private String mRegistrationId;

    public GcmRegisterRequest(String registrationId){
        super(SubscriptionResult.class);
        // Allows up to 10 retries, each 30 minutes (1,800,000 ms) after the last; the multiplier 1
        // keeps that delay constant instead of growing it.
        setRetryPolicy(new DefaultRetryPolicy(10, 30 * DateUtils.MINUTE_IN_MILLIS, 1));
        mRegistrationId = registrationId;
    }

    public GcmRegisterRequest() {
        // An empty id sends loadDataFromNetwork down the register-first branch instead of
        // subscribing an existing id.
        this("");
    }

    @Override
    public SubscriptionResult loadDataFromNetwork() throws Exception {
        SubscriptionResult result = null;
        Context c = getApplication();
        if(isNetworkAvailable())
            if(mRegistrationId != null && !mRegistrationId.isEmpty())
                result = getService().pushSubscribe(new SubscriptionParams(mRegistrationId));
            else {
                mRegistrationId = this.registerGcmSync(c);
                // If registration yields an empty id, the result is a blank SubscriptionResult
                // with a null id, which counts as failure, so nothing is stored.
                if((mRegistrationId).isEmpty() ){
                    result = new SubscriptionResult();
                }else
                    result = getService().pushSubscribe(new SubscriptionParams(mRegistrationId));
                if(result.isSuccess()){
                    PushGcmSupport.setRegistrationId(c, mRegistrationId);
                }
            }

        return result;
    }

    private final String registerGcmSync(Context c) {
        return PushGcmSupport.registerGcmSync(c);
    }
}
