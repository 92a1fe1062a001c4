/*
 * Pending-prescription screen limited to dose reminders. Its loader restricts the shared query to
 * the DOSE prescription type.
 */
package com.belbevan.ui.notification_landing;

import android.content.Context;

import com.belbevan.model.greendao.Prescription;

public class DosePendingPrescriptionsActivity extends BaseYesNoPendingPrescriptionsActivity {

    @Override
    public PendingPrescriptionsLoader createLoader() {
        return new DosePendingPrescriptionsLoader(this);
    }

    public static class DosePendingPrescriptionsLoader extends PendingPrescriptionsLoader {
        /**
         * A single-element filter built from the enum's string form and passed to the Type
         * column's in() condition.
         */
        private static final String[] PENDING_PRESCRIPTIONS_FILTER = new String[]{Prescription.PRESCRIPTION_TYPE.DOSE.toString()};

        public DosePendingPrescriptionsLoader(Context context) {
            super(context);
        }

        @Override
        protected String[] getAllowedTypes() {
            return PENDING_PRESCRIPTIONS_FILTER;
        }
    }
}
