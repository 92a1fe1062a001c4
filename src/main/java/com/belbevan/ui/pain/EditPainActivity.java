/*
 * Hosts the pain-log editor: it supplies an EditPainFragment, tags the edited item as a PAIN_LOG
 * and reports "Edit symptom" as the screen name to the shared edit-log base activity.
 */
package com.belbevan.ui.pain;

import android.support.v4.app.Fragment;

import com.belbevan.model.ILoggableItem;
import com.belbevan.ui.common.log.BaseEditLogActivity;

public class EditPainActivity extends BaseEditLogActivity<EditPainFragment> {

    @Override
    protected Fragment instantiateFragment() {
        return new EditPainFragment();
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.PAIN_LOG;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Edit symptom";
    }
}
