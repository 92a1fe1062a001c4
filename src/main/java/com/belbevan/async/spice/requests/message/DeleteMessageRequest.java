/*
 * Deletes one message through the inherited delete flow: it keeps the message, returns it as the
 * item the base class works on, and asks the service to delete it by its platform id.
 */
package com.belbevan.async.spice.requests.message;

import com.belbevan.async.spice.requests.common.AbstractDeleteSynchronizableRequest;
import com.belbevan.model.greendao.Message;

public class DeleteMessageRequest extends AbstractDeleteSynchronizableRequest<Message> {
    private Message mLog;

    public DeleteMessageRequest(Message medicationReminder) {
        super(Message.class);
        this.mLog = medicationReminder;
    }

    @Override
    protected String getItemDeletedEvent() {
        return "messages_updated";
    }

    @Override
    protected Message exectuteNetworkOperation() {
        // Takes the server-side platform id, not the local id, so the message's platform id is
        // what gets passed to the service.
        return getService().deleteMessage(mLog.getPlatformId());
    }

    @Override
    protected Message getSynchronizableItem() {
        return mLog;
    }
}
