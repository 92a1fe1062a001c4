/*
 * Hosts the mood editing fragment and marks its logs as mood logs. When a new log is finished, it
 * shows a short positive message picked from the entered mood, then lets the base class finish.
 * Edits of an existing log skip the message.
 */
package com.belbevan.ui.mood;

import android.support.v4.app.Fragment;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.log.BaseEditLogActivity;
import com.belbevan.utils.OALogUtils;

public class EditMoodActivity extends BaseEditLogActivity<EditMoodFragment> {

    private static final String TAG = EditMoodActivity.class.getSimpleName();

    @Override
    protected Fragment instantiateFragment() {
        return new EditMoodFragment();
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.MOOD_LOG;
    }

    @Override
    protected void onDone(OALog editableItem) {
        // The message appears only outside edit mode. It is shown before super.onDone runs, and it
        // reads the mood from the editable item.
        if (!isEditMode()) {
            //show positive message for mood
            showMoodPossitiveMessage();
        }

        super.onDone(editableItem);
    }

    private void showMoodPossitiveMessage() {
        OALogUtils.showShortMessage(this, getString(OALogUtils.getMoodPossitiveMessage(getEditableItem().getMood())));
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Log mood";
    }
}
