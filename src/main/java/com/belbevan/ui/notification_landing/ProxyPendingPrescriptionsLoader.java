/*
 * Loads pending prescriptions for the proxy landing screen, limited through getAllowedTypes to the
 * exercise, pain, weight and dose types, each given as the string form of its prescription type
 * enum value.
 */
package com.belbevan.ui.notification_landing;

import android.content.Context;

import com.belbevan.model.greendao.Prescription;

public class ProxyPendingPrescriptionsLoader extends PendingPrescriptionsLoader {

    public ProxyPendingPrescriptionsLoader(Context context) {
        super(context);
    }

    private static final Object[] PENDING_PRESCRIPTIONS_FILTER =
            {Prescription.PRESCRIPTION_TYPE.EXERCISE.toString(),
            Prescription.PRESCRIPTION_TYPE.PAIN.toString(),
            Prescription.PRESCRIPTION_TYPE.WEIGHT.toString(),
            Prescription.PRESCRIPTION_TYPE.DOSE.toString()};

    @Override
    protected Object[] getAllowedTypes() {
        return PENDING_PRESCRIPTIONS_FILTER;
    }
}
