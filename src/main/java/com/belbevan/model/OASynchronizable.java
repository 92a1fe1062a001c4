/*
 * Base class for synchronizable records; it supplies parceling, a persisted check and timestamp
 * rules, while subclasses hold the fields. The parcel constructor reads id, happened-at,
 * created-at, timestamp, upload status, deleted flag and username in exactly the order
 * writeToParcel writes them, so changing one side requires the same change on the other.
 */
package com.belbevan.model;

import android.os.Parcel;

import com.belbevan.utils.ParcelableUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class OASynchronizable implements ISynchronizable {
    public OASynchronizable() {
    }

    protected OASynchronizable(Parcel source) {
        this.setId(ParcelableUtils.readLong(source));
        this.setHappenedAt(ParcelableUtils.readLong(source));
        this.setCreatedAt(ParcelableUtils.readLong(source));
        this.setTimestamp(ParcelableUtils.readLong(source));
        this.setUploadStatus(ParcelableUtils.readInt(source));
        this.setIsDeletedLocally(ParcelableUtils.readBoolean(source));
        this.setUsername(ParcelableUtils.readString(source));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeLong(dest, this.getId());
        ParcelableUtils.writeLong(dest, this.getHappenedAt());
        ParcelableUtils.writeLong(dest, this.getCreatedAt());
        ParcelableUtils.writeLong(dest, this.getTimestamp());
        ParcelableUtils.writeInt(dest, this.getUploadStatus());
        ParcelableUtils.writeBoolean(dest, this.getIsDeletedLocally());
        ParcelableUtils.writeString(dest, this.getUsername());
    }

    /**
     * A null id or any negative id counts as unsaved; 0 and above count as persisted.
     */
    public boolean isPersisted() {
        return ((getId() != null) && (getId() > -1));
    }

    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract boolean update(Object editableItem);

    public abstract void clearNonSynchronizableFields();

    /**
     * Copies the shared sync fields from another record, but always clears the deleted-locally
     * flag instead of copying it.
     */
    protected void updateFromOASynchronizable(OASynchronizable editableItem) {
        this.setTimestamp(editableItem.getTimestamp());
        this.setHappenedAt(editableItem.getHappenedAt());
        this.setCreatedAt(editableItem.getCreatedAt());
        this.setUsername(editableItem.getUsername());
        this.setPlatformId(editableItem.getPlatformId());
        this.setUploadStatus(editableItem.getUploadStatus());
        this.setIsDeletedLocally(false);
    }

    /**
     * Fixes timestamps for creation and editing sync purposes
     */
    public void touchTimestamps() {
        // Takes now in UTC truncated to the whole second, so 12:00:05.789 becomes 12:00:05.000.
        // Created-at and happened-at are filled only while they are 0, and the timestamp is always
        // overwritten.
        long currentEpochTimeInMs = DateTime.now(DateTimeZone.UTC)
                .withMillisOfSecond(0)
                .getMillis();

        if (getCreatedAt() == 0) setCreatedAt(currentEpochTimeInMs);
        if (getHappenedAt() == 0) setHappenedAt(currentEpochTimeInMs);

        setTimestamp(currentEpochTimeInMs);
    }

    public void resetTimeStamps() {
        // Both times are zeroed first so that touchTimestamps replaces them with now instead of
        // keeping the old values.
        setHappenedAt(0);
        setCreatedAt(0);
        touchTimestamps();
    }

    /**
     * A record counts as uploaded as soon as its platform id is non-null.
     */
    public boolean isUploadedToWS() {
        return getPlatformId() != null;
    }
}
