/*
 * Holds the values of one USER row in plain fields and exposes them only through overrides of
 * BaseUser's accessors, so code written against BaseUser reads and writes these fields. CREATOR
 * rebuilds instances from a Parcel through a private constructor that leaves all reading to
 * BaseUser's Parcel constructor.
 */
package com.belbevan.model.greendao;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.model.user.BaseUser;

/**
 * Entity mapped to table USER: another person (sender, recipient, actor or search result), keyed
 * by username.
 */
public class User extends BaseUser {

    /**
     * Rebuilds a User through the private Parcel constructor and sizes arrays of User for the
     * Parcelable machinery.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Each field backs one BaseUser getter and setter below; only username is marked not-null.
     */
    private long happenedAt;
    private long timestamp;
    private int uploadStatus;
    private boolean isDeletedLocally;
    /** Not-null value. */
    private String username;
    private String name;
    private String type;
    private String avatar;
    private String thumb;
    private String function;
    private String organization;

    public User() {
    }

    /**
     * Fills every field in the order listed; username should be non-null before the entity is
     * saved.
     */
    public User(long happenedAt, long timestamp, int uploadStatus, boolean isDeletedLocally, String username, String name, String type, String avatar, String thumb, String function, String organization) {
        this.happenedAt = happenedAt;
        this.timestamp = timestamp;
        this.uploadStatus = uploadStatus;
        this.isDeletedLocally = isDeletedLocally;
        this.username = username;
        this.name = name;
        this.type = type;
        this.avatar = avatar;
        this.thumb = thumb;
        this.function = function;
        this.organization = organization;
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

    /** Not-null value. */
    @Override
    public String getUsername() {
        return username;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public String getFunction() {
        return function;
    }

    @Override
    public void setFunction(String function) {
        this.function = function;
    }

    @Override
    public String getOrganization() {
        return organization;
    }

    @Override
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    // KEEP METHODS - put your custom methods here
    private User(Parcel in) {
        // Every value is read by BaseUser's Parcel constructor; this class reads nothing from the
        // Parcel itself.
        super(in);
    }
    // KEEP METHODS END

}
