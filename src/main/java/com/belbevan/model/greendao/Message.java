/*
 * Holds one message row with its sender and recipient, stored through MessageDao, and adds display
 * helpers. The relationship getters load User rows through the attached DaoSession when needed and
 * cache each one against the key it was loaded for; the setters and update keep the username
 * columns and those caches in step. Parcel writing and the private Parcel constructor must keep
 * the same field order after the base class part. Summary and start-of-day values are cached in
 * fields that clearNonSynchronizableFields resets, and the image URL helper injects mEndpoint on
 * demand before reading it.
 */
package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.OASynchronizable;
import com.belbevan.utils.ParcelableUtils;

import dagger.Lazy;

import de.greenrobot.dao.DaoException;

import java.util.Arrays;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.mivonex.scheduler.model.Injectator;

public class Message extends OASynchronizable implements IEditableItem {

    /**
     * Required by Parcelable: rebuilds a Message through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }
        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    
    /**
     * Null until injected; getInterlocutorImageUrl triggers the injection through the application
     * context before reading it.
     */
    @Inject Lazy<String> mEndpoint;
    
    /**
     * Set by __setDaoSession when MessageDao attaches the entity. It is transient, so Java
     * serialization leaves it out, and a copy rebuilt from a Parcel starts detached.
     */
    private transient DaoSession daoSession;
    private transient MessageDao myDao;
    private Long id;
    private long happenedAt;
    private long timestamp;
    private int uploadStatus;

    private boolean isDeletedLocally;
    private String username;
    private Long platformId;
    private String type;
    private String to;
    private String from;
    private String text;
    private boolean read;
    private String user_to_id;
    private String user_from_id;
    // KEEP FIELDS - put your custom fields here
    private String summary;
    /**
     * Lazy cache for getMessageStartOfDay; setHappenedAt does not reset it, only
     * clearNonSynchronizableFields does.
     */
    private DateTime mMessageStartOfDay;
    
    // KEEP FIELDS END
    private User user_to;
    private String user_to__resolvedKey;
    private User user_from;
    private String user_from__resolvedKey;

    public Message() {
    }
    
    /**
     * The argument order matches the column order that MessageDao.readEntity reads, from _id
     * through USER_FROM_ID.
     */
    public Message(Long id, long happenedAt, long timestamp, int uploadStatus, boolean isDeletedLocally, String username, Long platformId, String type, String to, String from, String text, boolean read, String user_to_id, String user_from_id) {
        this.id = id;
        this.happenedAt = happenedAt;
        this.timestamp = timestamp;
        this.uploadStatus = uploadStatus;
        this.isDeletedLocally = isDeletedLocally;
        this.username = username;
        this.platformId = platformId;
        this.type = type;
        this.to = to;
        this.from = from;
        this.text = text;
        this.read = read;
        this.user_to_id = user_to_id;
        this.user_from_id = user_from_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, after which the relation getters throw whenever they
        // need to load.
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getHappenedAt() {
        return happenedAt;
    }

    @Override
    public void setHappenedAt(long happenedAt) {
        this.happenedAt = happenedAt;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getUploadStatus() {
        return uploadStatus;
    }

    @Override
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public boolean getIsDeletedLocally() {
        return isDeletedLocally;
    }

    @Override
    public void setIsDeletedLocally(boolean isDeletedLocally) {
        this.isDeletedLocally = isDeletedLocally;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public Long getPlatformId() {
        return platformId;
    }

    @Override
    public void setPlatformId(Long platformId) {
        this.platformId = platformId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getUser_to_id() {
        return user_to_id;
    }

    public void setUser_to_id(String user_to_id) {
        this.user_to_id = user_to_id;
    }

    public String getUser_from_id() {
        return user_from_id;
    }

    public void setUser_from_id(String user_from_id) {
        this.user_from_id = user_from_id;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser_to() {
        String __key = this.user_to_id;
        // A load happens when nothing is cached or when the cached key is not the same String
        // object as user_to_id, so replacing the id through setUser_to_id forces a reload on the
        // next call.
        if (user_to__resolvedKey == null || user_to__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // The database read happens outside the lock; only the paired assignment of user and
            // key is synchronized.
            User user_toNew = targetDao.load(__key);
            synchronized (this) {
                user_to = user_toNew;
            	user_to__resolvedKey = __key;
            }
        }
        return user_to;
    }

    public void setUser_to(User user_to) {
        synchronized (this) {
            this.user_to = user_to;
            // Writes the user's username as the foreign key and marks it resolved, so getUser_to
            // returns this object without a database read; null clears both.
            user_to_id = user_to == null ? null : user_to.getUsername();
            user_to__resolvedKey = user_to_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser_from() {
        String __key = this.user_from_id;
        if (user_from__resolvedKey == null || user_from__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User user_fromNew = targetDao.load(__key);
            synchronized (this) {
                user_from = user_fromNew;
            	user_from__resolvedKey = __key;
            }
        }
        return user_from;
    }

    public void setUser_from(User user_from) {
        synchronized (this) {
            this.user_from = user_from;
            user_from_id = user_from == null ? null : user_from.getUsername();
            user_from__resolvedKey = user_from_id;
        }
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public boolean update(Object newItem) {
        // Returns false and changes nothing for null or a non-Message; otherwise it returns true.
        if (newItem == null || !(newItem instanceof Message)) {
            return false;
        }
        
        Message incomingItem = (Message) newItem;
        // The base synchronizable fields are copied first; type and text then follow the incoming
        // item even when they are null.
        updateFromOASynchronizable(incomingItem);
        
        type = incomingItem.type;
        text = incomingItem.text;
        // A non-empty incoming sender that differs from the local one replaces it and points
        // user_from_id at the new username with the cache cleared, so the next getUser_from loads
        // that user; an empty incoming sender leaves the local one alone. The recipient below
        // follows the same rule.
        if (!TextUtils.isEmpty(incomingItem.from) && (TextUtils.isEmpty(from) || !from.equals(incomingItem.from))) {
            from = incomingItem.from;
            setUser_from(null);
            user_from__resolvedKey = null;
            user_from_id = from;
            user_from = null;
        }
        if (!TextUtils.isEmpty(incomingItem.to) && (TextUtils.isEmpty(to) || !to.equals(incomingItem.to))) {
            to = incomingItem.to;
            setUser_to(null);
            user_to__resolvedKey = null;
            user_to_id = to;
            user_to = null;
        }
        to = incomingItem.to;

        return true;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first; the reads in Message(Parcel) must follow this
        // exact order and these types.
        super.writeToParcel(dest, flags);
        
        ParcelableUtils.writeString(dest, type);
        ParcelableUtils.writeString(dest, to);
        ParcelableUtils.writeString(dest, from);
        ParcelableUtils.writeString(dest, text);
        ParcelableUtils.writeString(dest, user_to_id);
        ParcelableUtils.writeString(dest, user_from_id);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    private Message(Parcel in) { 
        // Must be the first read, mirroring super.writeToParcel; the cached users, summary and
        // session are not restored.
        super(in);
        
        type = ParcelableUtils.readString(in);
        to = ParcelableUtils.readString(in);
        from = ParcelableUtils.readString(in);
        text = ParcelableUtils.readString(in); 
        user_to_id = ParcelableUtils.readString(in); 
        user_from_id = ParcelableUtils.readString(in);
        read = in.readByte() == 1;
    }

    /**
     * Returns only what is already cached and never touches the database, so it may be null before
     * getUser_from has run.
     */
    public User getUserFrom() {
        return user_from;
    }

    public User getUserTo() {
        return user_to;
    }
    
    public boolean isSentToMe(String activeUsername) {
        // Gives false when to is empty, so a message with no recipient never counts as received.
        return !TextUtils.isEmpty(to) && to.equals(activeUsername);
    }
    
    /*
     * Returns the counterparty of the received or sent message related to the provided active
     * user, or null if the activeUsername is empty or the user cannot be loaded.
     */
    public User getInterlocutor(String activeUsername) {
        // Example: with active user "amy" and to "bob", bob's loaded User is returned; with to
        // "amy" and from "bob", bob's User; with to and from both "amy", null.
        if (TextUtils.isEmpty(activeUsername)) {
            return null;
        }
        // A detached entity makes getUser_to throw; the exception is swallowed and the sender is
        // tried next.
        if (!TextUtils.isEmpty(to) && !to.equals(activeUsername)) {
            try {
                return getUser_to();
            } catch (DaoException e) {
                // ignore
            }
        }
        if (!TextUtils.isEmpty(from) && !from.equals(activeUsername)) {
            try {
                return getUser_from();
            } catch (DaoException e) {
                // ignore
            }
        }
        return null;
    }
    
    /*
     * Returns the counterparty of the received or sent message related to the provided active
     * user. 
     * If no counterparty is found we just return the 'to' user, or the 'from' user when 'to'
     * is empty.
     */
    public String getInterlocutorUsername(String activeUsername) {
        // Example: with active user "amy", to "amy" and from "bob" give "bob"; with an empty
        // active name, to "bob" and from "amy" give "bob".
        if (!TextUtils.isEmpty(activeUsername)) {
            if (!TextUtils.isEmpty(to) && !to.equals(activeUsername)) {
                return to;
            }
            if (!TextUtils.isEmpty(from) && !from.equals(activeUsername)) {
                return from;
            }
        }
        // Fallback when the active user is empty or is on both sides; the result is null or empty
        // when to and from are both empty.
        return !TextUtils.isEmpty(to) ? to : from;
    }
    
    public String getInterlocutorImageUrl(Context context) {
        // The active user comes from the sign-in preferences; a null interlocutor, including one
        // lost to a detached entity, ends the call before any injection.
        User interlocutor = getInterlocutor(SignInPreferences.getUsername(context));
        if (interlocutor == null) {
            return null;
        }
        ((Injectator) context.getApplicationContext()).inject(this);
        
        // The application context must be an Injectator or the cast above throws
        // ClassCastException. The thumbnail path is preferred over the avatar, and either is
        // appended unchanged to the endpoint string.
        if (!TextUtils.isEmpty(interlocutor.getThumb())) {
            return mEndpoint.get() + interlocutor.getThumb();
        }
        if (!TextUtils.isEmpty(interlocutor.getAvatar())) {
            return mEndpoint.get() + interlocutor.getAvatar();
        }
        return null;
    }

    public String getSummary() {
        // A text of up to 80 characters is returned as it is and not cached; a longer one keeps
        // the trailing words that fit.
        if (summary == null && !TextUtils.isEmpty(text)) {
            if (text.length() <= 80) {
                return text;
            }
            
            String[] byWords = text.split(" ");
            // Example: 30 five-letter words make 179 characters; starting from the last 20 words
            // gives 119, and each pass drops the first word until 13 words of 77 characters
            // remain.
            int startingIndex = Math.max(0, byWords.length - 20);
            summary = extractSummaryStartingAt(byWords, startingIndex);
            while (summary.length() > 80) {
                startingIndex++;
                // When message has no spaces or something...
                if (startingIndex >= byWords.length) {
                    // When even the last word alone is longer than 80 characters, the last 80
                    // characters of the text are returned.
                    return text.substring(Math.max(0, text.length() - 80));
                }
                summary = extractSummaryStartingAt(byWords, startingIndex);
            }
        }
        return summary;
    }

    protected String extractSummaryStartingAt(String[] byWords, int startingIndex) {
        // Copies the words from startingIndex to the end and joins them with single spaces. Runs
        // of spaces survive, because split leaves empty strings between them.
        String[] summaryAsArray = Arrays.copyOfRange(byWords, startingIndex, byWords.length);
        return TextUtils.join(" ", summaryAsArray);
    }

    public void touchType() {
        // TYPE is a NOT NULL column and MessageDao binds it with bindString, so type needs a value
        // before the row is written.
        this.type = "Message";
    }

    public DateTime getMessageStartOfDay() {
        if (mMessageStartOfDay == null) {
            // Midnight, in the default time zone, of the day happenedAt falls on.
            mMessageStartOfDay = new DateTime(happenedAt).withTimeAtStartOfDay();
        }
        return mMessageStartOfDay;
    }

    public boolean isLaterDay(Message message) {
        // Compares calendar days only: a null message, or a message from the same day, gives
        // false.
        return message == null ? false : this.getMessageStartOfDay().isAfter(message.getMessageStartOfDay());
    }

	@Override
	public void clearNonSynchronizableFields() {
		// Both caches come from text and happenedAt, so clearing them makes the next call
		// recompute from the current values.
		mMessageStartOfDay = null;
		summary = null;
	}

    @Override
    public long getCreatedAt() {
        return happenedAt;
    }

    @Override
    public void setCreatedAt(long createdAt) {
        // ignored: the creation time is always happenedAt
    }

    // KEEP METHODS END
}
