package com.belbevan.model.greendao;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.model.user.BaseUser;
import com.belbevan.utils.ParcelableUtils;

/**
 * Entity mapped to table CONTACT: a person related to the signed-in user through the care team,
 * keyed by username. mystatus is the contact's state in my team, theirstatus my state in theirs.
 */
public class Contact extends BaseUser {

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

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
    private String mystatus;
    private String theirstatus;

    public Contact() {
    }

    public Contact(long happenedAt, long timestamp, int uploadStatus, boolean isDeletedLocally, String username, String name, String type, String avatar, String thumb, String function, String organization, String mystatus, String theirstatus) {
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
        this.mystatus = mystatus;
        this.theirstatus = theirstatus;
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

    public String getMystatus() {
        return mystatus;
    }

    public void setMystatus(String mystatus) {
        this.mystatus = mystatus;
    }

    public String getTheirstatus() {
        return theirstatus;
    }

    public void setTheirstatus(String theirstatus) {
        this.theirstatus = theirstatus;
    }

    // KEEP METHODS - put your custom methods here
    /**
     * Team status as sent by the server. The declaration order is the order of the team list.
     * NONE is stored as "", the value the team list filters out.
     */
    public enum STATUS {
        ACCEPTED("accepted"), OFFERED("offered"), REQUESTED("requested"), NONE("");

        private final String value;

        STATUS(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matching ignores case. Null, empty or unknown text gives NONE.
         */
        public static STATUS fromString(String text) {
            if (text != null) {
                for (STATUS status : STATUS.values()) {
                    if (text.equalsIgnoreCase(status.value)) {
                        return status;
                    }
                }
            }
            return NONE;
        }
    }

    public void setMystatus(STATUS mystatus) {
        setMystatus(mystatus.toString());
    }

    public void setTheirstatus(STATUS theirstatus) {
        setTheirstatus(theirstatus.toString());
    }

    public STATUS getMyStatusEnumValue() {
        return STATUS.fromString(mystatus);
    }

    public STATUS getTheirStatusEnumValue() {
        return STATUS.fromString(theirstatus);
    }

    /** The contact is an accepted member of my team. */
    public boolean isInMyTeam() {
        return getMyStatusEnumValue() == STATUS.ACCEPTED;
    }

    /** I am an accepted member of the contact's team. */
    public boolean inHisTeam() {
        return getTheirStatusEnumValue() == STATUS.ACCEPTED;
    }

    /** The contact asked to join my team and waits for my answer. */
    public boolean wantsToBecomeMyTeam() {
        return getMyStatusEnumValue() == STATUS.REQUESTED;
    }

    /** I offered the contact a place in my team and wait for the answer. */
    public boolean hasToAcceptMyTeam() {
        return getMyStatusEnumValue() == STATUS.OFFERED;
    }

    @Override
    public boolean update(Object updated) {
        boolean ok = super.update(updated);
        if (ok && updated instanceof Contact) {
            mystatus = ((Contact) updated).getMystatus();
            theirstatus = ((Contact) updated).getTheirstatus();
        }
        return ok;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelableUtils.writeString(dest, mystatus);
        ParcelableUtils.writeString(dest, theirstatus);
    }

    private Contact(Parcel in) {
        super(in);
        mystatus = ParcelableUtils.readString(in);
        theirstatus = ParcelableUtils.readString(in);
    }
    // KEEP METHODS END

}
