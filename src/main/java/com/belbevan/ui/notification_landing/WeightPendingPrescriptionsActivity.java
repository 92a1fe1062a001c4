/*
 * Yes/no pending prescription screen for weight entries, fed by a loader restricted to the weight
 * type. When opened from a notification it hides the no button and relabels the yes button as
 * save, stretching it across the row.
 */
package com.belbevan.ui.notification_landing;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.greendao.Prescription;

public class WeightPendingPrescriptionsActivity extends BaseYesNoPendingPrescriptionsActivity {

    @Bind(R.id.form_no)
    protected Button mNoButton;

    @Override
    protected void showFromNotificationLayout() {
        super.showFromNotificationLayout();
        mNoButton.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams)mYesButton.getLayoutParams()).weight = 1;
        mYesButton.setText(R.string.save);
    }

    @Override
    public PendingPrescriptionsLoader createLoader() {
        return new WeightPendingPrescriptionsLoader(this);
    }

    public static class WeightPendingPrescriptionsLoader extends PendingPrescriptionsLoader {

        public WeightPendingPrescriptionsLoader(Context context) {
            super(context);
        }

        private static final String[] PENDING_PRESCRIPTIONS_FILTER =
                {Prescription.PRESCRIPTION_TYPE.WEIGHT.toString()};

        @Override
        protected String[] getAllowedTypes() {
            return PENDING_PRESCRIPTIONS_FILTER;
        }
    }
}
