/*
 * Holds the signed-in user's profile and settings as a stored entity built on BaseUser. It adds
 * email, timezone, locale, visible and comboAlarm to the common user columns, plus four fields
 * that are only carried in memory. update and the parcel code extend BaseUser's versions with the
 * same five fields, and the parcel write and read must keep one order. isValidForCreation and
 * getAvatarFile check the in-memory fields before an account request uses them.
 */
package com.belbevan.model.greendao;

import android.app.Application;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.model.user.BaseUser;
import com.belbevan.utils.ParcelableUtils;

import java.io.File;

/**
 * Entity mapped to table ACCOUNT: the signed-in user's own profile and settings, keyed by
 * username. password, avatarUri and idToken only carry form input to the account requests and are
 * never stored; authToken arrives in the JSON of a created account.
 */
public class Account extends BaseUser {

    /**
     * Rebuilds an Account through the private Parcel constructor, which reads in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    private long happenedAt;
    private long timestamp;
    private int uploadStatus;
    private boolean isDeletedLocally;
    /** Not-null value. */
    private String username;
    private String email;
    private String timezone;
    private String locale;
    private boolean visible;
    private boolean comboAlarm;
    private String name;
    private String type;
    private String avatar;
    private String thumb;
    private String function;
    private String organization;

    // KEEP FIELDS - put your custom fields here
    public transient String password;
    /**
     * Read only by getAvatarFile, which requires a Uri with a path.
     */
    public transient Uri avatarUri;
    /**
     * A non-empty value marks a Google sign-in, which lifts the name, email and password checks in
     * isValidForCreation.
     */
    public transient String idToken;
    /**
     * Not transient, unlike the three fields above; this class's parcel code does not write it.
     */
    public String authToken;
    // KEEP FIELDS END

    public Account() {
    }

    /**
     * Sets every column field. password, avatarUri, idToken and authToken stay null.
     */
    public Account(long happenedAt, long timestamp, int uploadStatus, boolean isDeletedLocally, String username, String email, String timezone, String locale, boolean visible, boolean comboAlarm, String name, String type, String avatar, String thumb, String function, String organization) {
        this.happenedAt = happenedAt;
        this.timestamp = timestamp;
        this.uploadStatus = uploadStatus;
        this.isDeletedLocally = isDeletedLocally;
        this.username = username;
        this.email = email;
        this.timezone = timezone;
        this.locale = locale;
        this.visible = visible;
        this.comboAlarm = comboAlarm;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getComboAlarm() {
        return comboAlarm;
    }

    public void setComboAlarm(boolean comboAlarm) {
        this.comboAlarm = comboAlarm;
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
    public boolean isGoogleAccount() {
        // Both null and an empty string count as not Google.
        return !TextUtils.isEmpty(idToken);
    }

    public boolean isValidForCreation() {
        // Outside Google sign-in, all three must be non-empty. For example, name "A" and email
        // "a@b" with an empty password give false.
        return isGoogleAccount() || (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password));
    }

    /**
     * The picked avatar as a local file (the cropper writes it to a file Uri), or null when none
     * was picked or the file is gone.
     */
    public File getAvatarFile(Application application) {
        // Uri.getPath can be null, for example for an opaque Uri, so a path is required before a
        // File is built.
        if (avatarUri == null || avatarUri.getPath() == null) {
            return null;
        }
        File file = new File(avatarUri.getPath());
        // A file deleted after picking also gives null.
        return file.exists() ? file : null;
    }

    @Override
    public boolean update(Object updated) {
        // The five Account-only fields are copied only when BaseUser.update succeeds and the other
        // object is an Account; otherwise they keep their values.
        boolean ok = super.update(updated);
        if (ok && updated instanceof Account) {
            Account account = (Account) updated;
            email = account.email;
            timezone = account.timezone;
            locale = account.locale;
            visible = account.visible;
            comboAlarm = account.comboAlarm;
        }
        return ok;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order after the superclass: email, timezone, locale, visible, comboAlarm. The
        // Parcel constructor reads in this order, so changing one side means changing the other.
        super.writeToParcel(dest, flags);
        ParcelableUtils.writeString(dest, email);
        ParcelableUtils.writeString(dest, timezone);
        ParcelableUtils.writeString(dest, locale);
        ParcelableUtils.writeBoolean(dest, visible);
        ParcelableUtils.writeBoolean(dest, comboAlarm);
    }

    /**
     * The superclass reads its part first, matching the super.writeToParcel call.
     */
    private Account(Parcel in) {
        super(in);
        email = ParcelableUtils.readString(in);
        timezone = ParcelableUtils.readString(in);
        locale = ParcelableUtils.readString(in);
        visible = ParcelableUtils.readBoolean(in);
        comboAlarm = ParcelableUtils.readBoolean(in);
    }
    // KEEP METHODS END

}
