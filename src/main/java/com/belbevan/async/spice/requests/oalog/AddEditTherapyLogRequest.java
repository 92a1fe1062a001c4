/*
 * Saves a therapy log and then replaces its therapy items in the local database.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.model.greendao.OALog;
import com.belbevan.utils.TherapyItemUtils;

public class AddEditTherapyLogRequest extends AddEditLogRequest {
    private static final String TAG = AddEditTherapyLogRequest.class.getSimpleName();

    AddEditTherapyLogRequest(OALog log) {
        super(log);
    }

    @Override
    protected void save() {
        // The log is saved first, and then its old therapy items are deleted before the new ones
        // are inserted, so saving again does not duplicate them.
        super.save();
        if (getSynchronizableItem() != null) {
            TherapyItemUtils.deleteAssociatedTherapyItems(getApplication(), getSynchronizableItem());
            TherapyItemUtils.insertTherapyItems(getApplication(), getSynchronizableItem());
        }
    }

}
