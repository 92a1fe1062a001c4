/*
 * Downloads messages from the server and merges them into the local database through the inherited
 * get-and-sync flow. Without a timestamp it fetches the full verbose message list; the
 * getNewMessagesSince factory sets a timestamp in seconds, which switches the fetch to unread
 * messages since that time and limits the local delete step to messages that happened at or after
 * it. Before incoming messages are inserted, each message's sender and recipient users are
 * resolved against the user table and their usernames are stored on the message.
 */
package com.belbevan.async.spice.requests.message;

import com.belbevan.async.spice.requests.common.AbstractGetRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.Message;
import com.belbevan.model.greendao.MessageDao;
import com.belbevan.model.greendao.User;
import com.belbevan.model.greendao.UserDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GetMessagesRequest extends AbstractGetRequest<Message> {
    private static final String TAG = GetMessagesRequest.class.getSimpleName();

    /**
     * Null means a full fetch; otherwise a time in whole seconds, set only by getNewMessagesSince.
     */
    Long mTimestampInSeconds;

    public static GetMessagesRequest getNewMessagesSince(long timestampMilliseconds) {
        GetMessagesRequest request = new GetMessagesRequest();
        // Integer division drops sub-second precision, e.g. 1500 ms becomes 1 s.
        request.mTimestampInSeconds = timestampMilliseconds/1000;
        return request;
    }

    public GetMessagesRequest() {
        super(Message.class);
    }

    @Override
    protected String getItemUpdatedEvent() {
        return "messages_updated";
    }

    @Override
    protected Property getUploadStatusProperty() {
        return MessageDao.Properties.UploadStatus;
    }

    @Override
    protected Property getIsDeletedLocallyProperty() {
        return MessageDao.Properties.IsDeletedLocally;
    }

    @Override
    protected List<Message> executeNetworkOperation()
    {
        // The service takes seconds here, while HappenedAt in the local query below is compared in
        // milliseconds.
        return mTimestampInSeconds != null?getService().getUnreadMessagesSince(mTimestampInSeconds):
                getService().getMessagesVerbose(true) ;
    }

    @Override
    protected void addDeleteConditions(QueryBuilder queryBuilder) {
        if (mTimestampInSeconds != null) {
            // Converts back to milliseconds, so the bound is the truncated time, e.g. 1500 ms
            // gives 1 s and then a bound of 1000 ms.
            queryBuilder.where(MessageDao.Properties.HappenedAt.ge(mTimestampInSeconds*1000));
        }
    }

    @Override
    protected Property getUniqueRemoteIdProperty() {
        return MessageDao.Properties.PlatformId;
    }

    @Override
    protected Long extractUniqueRemoteIdProperty(Message incomingLog) {
        return incomingLog.getPlatformId();
    }

    @Override
    protected List<Message> insertItemsAndNotify(List<Message> logsToInsert) {
        // Null or empty lists skip the user lookup but still go to the base insert.
        if (logsToInsert != null && !logsToInsert.isEmpty()) {
            DaoSession session = OAGreenDao.getDaoSession(getApplication());
            UserDao userDao = session.getUserDao();
            for (int i=0; i<logsToInsert.size(); i++) {
                Message message = logsToInsert.get(i);
                fillUserTo(userDao, message);
                fillUserFrom(userDao, message);
            }
        }
        // The user ids are set on the messages before the base class inserts them, so the stored
        // rows carry them.
        return super.insertItemsAndNotify(logsToInsert);
    }

    private void fillUserFrom(UserDao userDao, Message message) {
        User userFrom = processAttachedUser(userDao, message.getUserFrom());
        if (userFrom != null) {
            // The sender id stored is the username of the user returned by processAttachedUser; if
            // it returns null the field is left as it was.
            message.setUser_from_id(userFrom.getUsername());
        }
    }

    private void fillUserTo(UserDao userDao, Message message) {
        User userTo = processAttachedUser(userDao, message.getUserTo());
        if (userTo != null) {
            message.setUser_to_id(userTo.getUsername());
        }
    }

}
