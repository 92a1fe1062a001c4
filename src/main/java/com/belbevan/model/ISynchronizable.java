/*
 * Parcelable contract for records kept in step with a server: happened-at, created-at and
 * timestamp times, a platform id, the owning username, an upload status and a deleted-locally
 * flag.
 */
package com.belbevan.model;

import android.os.Parcelable;

public interface ISynchronizable extends Parcelable {
    long getHappenedAt();

    void setHappenedAt(long happenedAt);

    long getCreatedAt();

    void setCreatedAt(long createdAt);

    long getTimestamp();

    void setTimestamp(long timestamp);

    Long getPlatformId();

    void setPlatformId(Long platformId);

    String getUsername();

    void setUsername(String username);

    int getUploadStatus();

    void setUploadStatus(int uploadStatus);

    boolean getIsDeletedLocally();

    void setIsDeletedLocally(boolean isDeletedLocally);
}
