/*
 * Deletes a therapy log and, after the inherited delete completes, removes its therapy items from
 * the local database.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.model.greendao.OALog;
import com.belbevan.utils.TherapyItemUtils;

public class DeleteTherapyLogRequest extends DeleteLogRequest {

    DeleteTherapyLogRequest(OALog log) {
        super(log);
        // Checked after the superclass has stored the log, so a non-therapy log throws during
        // construction.
        if (!log.isTherapyLog()) {
            throw new IllegalArgumentException("Log must be a therapy");
        }
    }

    @Override
    protected void onTaskCompleted() {
        super.onTaskCompleted();
        TherapyItemUtils.deleteAssociatedTherapyItems(getApplication(), getSynchronizableItem());
    }
}
