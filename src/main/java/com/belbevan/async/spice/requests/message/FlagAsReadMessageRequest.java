/*
 * Marks a stored message as read and sends the change to the server. The constructor requires a
 * persisted message and sets the read flag before handing it to the inherited add/edit flow. The
 * network step then checks that the signed-in user is the recipient, so the flag is set locally
 * even when this later check rejects the request.
 */
package com.belbevan.async.spice.requests.message;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.model.greendao.Message;

public class FlagAsReadMessageRequest extends AbstractAddEditSynchronizableRequest<Message> {

    public FlagAsReadMessageRequest(Message message) {
        super(Message.class);
        if (!message.isPersisted()) {
            throw new IllegalArgumentException("Message must be persisted");
        }

        // The flag is set here, when the request is built, and not in the network step.
        message.setRead(true);
        setSynchronizableItem(message);
    }

    @Override
    protected String getItemUpdatedEvent() {
        return "messages_updated";
    }

    @Override
    protected Message executeNetworkOperation() {

        // Compares the recipient with the username saved in the sign-in preferences at the time
        // the request runs.
        if (!getSynchronizableItem().isSentToMe(SignInPreferences.getUsername(getApplication()))) {
            throw new IllegalArgumentException("You must be the recipient to mark a message as read");
        }

        if (getSynchronizableItem().getPlatformId() != null &&
                getSynchronizableItem().isSentToMe(SignInPreferences.getUsername(getApplication())) ) {
            return getService().flagMessageAsRead(getSynchronizableItem().getPlatformId());
        }

        // Reached when the message has no platform id yet, so no server call is made and null is
        // returned.
        return null;
    }
}
