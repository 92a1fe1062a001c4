/*
 * Deletes a log through the inherited delete flow by keeping it as the item and asking the service
 * to delete it by platform id.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.async.spice.requests.common.AbstractDeleteSynchronizableRequest;
import com.belbevan.model.greendao.OALog;

public class DeleteLogRequest extends AbstractDeleteSynchronizableRequest<OALog> {
    private OALog mLog;

    DeleteLogRequest(OALog log) {
        super(OALog.class);
        this.mLog = log;
    }

    @Override
    protected String getItemDeletedEvent() {
        return "logs_updated";
    }

    @Override
    protected OALog exectuteNetworkOperation() {
        return getService().deleteLog(mLog.getPlatformId());
    }

    @Override
    protected OALog getSynchronizableItem() {
        return mLog;
    }
}
