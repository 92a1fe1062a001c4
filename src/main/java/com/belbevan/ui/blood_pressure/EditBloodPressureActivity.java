/*
 * Supplies the blood pressure specifics to the generic log editing activity: the log type, the
 * fragment to show, the analytics screen name, and mmHg units preset on new logs.
 */
package com.belbevan.ui.blood_pressure;

import android.support.v4.app.Fragment;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.log.BaseEditLogActivity;

public class EditBloodPressureActivity extends BaseEditLogActivity<EditBloodPressureFragment> {
    private static final String TAG = EditBloodPressureActivity.class.getSimpleName();

    protected OALog createNewEditableItem() {
        final OALog oaLog = super.createNewEditableItem();
        // The base may return null, so units are set only when a log was created.
        if (oaLog != null) {
            oaLog.setUnits("mmHg");
        }
        return oaLog;
    }

    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.BLOOD_PRESSURE_LOG;
    }

    protected Fragment instantiateFragment() {
        return new EditBloodPressureFragment();
    }

    protected String getAnalyticsScreenName() {
        return "Log Bleed Pressure";
    }
}
