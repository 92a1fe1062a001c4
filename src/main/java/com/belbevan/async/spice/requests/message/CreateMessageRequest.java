/*
 * Builds a request that creates a message on the server. The constructor rejects a message with no
 * recipient, sender or text, then stores it as the item that the inherited add/edit flow saves and
 * sends to the service's create call.
 */
package com.belbevan.async.spice.requests.message;

import android.text.TextUtils;

import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.model.greendao.Message;

public class CreateMessageRequest extends AbstractAddEditSynchronizableRequest<Message> {
    public CreateMessageRequest(Message message) {
        super(Message.class);
        // TextUtils.isEmpty is true for both null and "", so a missing field and a blank field are
        // rejected alike, and nothing is stored as the item when any check fails.
        if (TextUtils.isEmpty(message.getTo())) {
            throw new IllegalArgumentException("You must specify the recipient");
        }

        if (TextUtils.isEmpty(message.getFrom())) {
            throw new IllegalArgumentException("You must specify the sender");
        }

        if (TextUtils.isEmpty(message.getText())) {
            throw new IllegalArgumentException("You must enter a text");
        }

        // Runs after all three checks pass, so a rejected message is never modified.
        message.touchType();
        setSynchronizableItem(message);
    }

    @Override
    protected String getItemUpdatedEvent() {
        return "event_message_created";
    }

    @Override
    protected Message executeNetworkOperation() {
        return getService().createMessage(getSynchronizableItem());
    }
}
