/*
 * Saves a log through the inherited add/edit flow and picks the matching server call: an update by
 * platform id for a log already uploaded, a create otherwise.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.model.greendao.OALog;

public class AddEditLogRequest extends AbstractAddEditSynchronizableRequest<OALog> {

    /**
     * Package-private, so code outside this package gets instances through LogRequestFactory.
     */
    AddEditLogRequest(OALog log) {
        super(OALog.class);
        this.setSynchronizableItem(log);
    }

    @Override
    protected String getItemUpdatedEvent() {
        return "logs_updated";
    }

    @Override
    protected OALog executeNetworkOperation() {
        return getSynchronizableItem().isUploadedToWS() ? getService().updateLog(getSynchronizableItem().getPlatformId(), getSynchronizableItem())
                : getService().createLog(getSynchronizableItem());
    }

}
