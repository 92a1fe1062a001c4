/*
 * Hosts the therapy log fragment. When the user confirms, it uses the base class's log as a
 * template and builds one therapy log for each therapy marked completed, sending each as an
 * add/edit request through the spice manager. The fragment supplies the therapy wrapper list,
 * which the activity only reads.
 */
package com.belbevan.ui.therapy;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.log.BaseEditLogActivity;

import java.util.List;

public class EditTherapyLogActivity extends BaseEditLogActivity<EditTherapyLogFragment> {

    @SuppressWarnings("unused")
    private static final String TAG = EditTherapyLogActivity.class.getSimpleName();

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.THERAPY_LOG;
    }

    @Override
    protected Fragment instantiateFragment() {
        return new EditTherapyLogFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the button is hidden again each time the activity returns to
        // the foreground.
        if (isEditMode()) {
            // In edit mode the "later" button is invisible
            mLaterDoneButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDone(OALog oaLog) {
        // Sending a therapy log for each therapy the user marked as completed
        List<TherapyPrescriptionWrapper> wrapperList = getMainFragment().getTherapyWrappers();
        // The list is null until the fragment's loader delivers; a null or empty list sends
        // nothing.
        if (wrapperList != null && !wrapperList.isEmpty()) {
            for (int i = 0; i < wrapperList.size(); i++) {
                TherapyPrescriptionWrapper wrapper = wrapperList.get(i);
                if (wrapper.userCompleted) {
                    // No request listener is passed, so the outcome of each request is not
                    // observed here.
                    getSpiceManager().execute(LogRequestFactory.addEditRequestForLog(createNewLog(wrapper, oaLog)), null);
                }
            }
        }
    }

    /**
     * Creates a new therapy OALog and assigns the date fields from the log that was used as "template"
     */
    private OALog createNewLog(TherapyPrescriptionWrapper wrapper, OALog log) {
        // Copying the times and notes from the template gives every log from one confirmation the
        // same happened-at time.
        OALog newLog = wrapper.createTherapyLog(this);
        newLog.setHappenedAt(log.getHappenedAt());
        newLog.setTimestamp(log.getTimestamp());
        newLog.setCreatedAt(log.getCreatedAt());
        newLog.setNotes(log.getNotes());
        return newLog;
    }


    @Override
    protected String getAnalyticsScreenName() {
        return "Log therapy";
    }
}
