/*
 * Holds one therapy exercise as it is attached to either a prescription or a log, with its name,
 * type, series and reps, a description and its media URLs. It can be built from a stored Therapy,
 * from explicit field values, or from a Parcel. setContainer links the item to exactly one
 * persisted container. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order for a round trip to rebuild the item.
 */
package com.belbevan.model.greendao;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.model.ITherapyItemContainer;
import com.belbevan.model.IVideoContainer;
import com.belbevan.utils.ParcelableUtils;

public class TherapyItem implements IVideoContainer {

    private long happenedAt;

    private Long id;

    /**
     * setContainer leaves at most one of prescriptionId and logId non-null.
     */
    private Long prescriptionId;

    private Long logId;

    private String name;

    private String type;

    private String description;

    /**
     * Primitive; stays 0 when the source Therapy has no series, and likewise for reps.
     */
    private int series;

    private int reps;

    private String videoUrl;

    private String videoId;

    private String imageUrl;

    /**
     * Copies only the display fields. id, happenedAt, prescriptionId and logId keep their defaults
     * (null or 0) until they are set, and type is fixed to "TherapyItem".
     */
    public TherapyItem(Therapy therapy) {
        this.name = therapy.getName();
        // The null check is needed because unboxing a null Integer into the int field would throw.
        if(therapy.getSeries() != null) {
            this.series = therapy.getSeries();
        }
        if(therapy.getReps() != null) {
            this.reps = therapy.getReps();
        }
        this.videoId = therapy.getVideoId();
        this.videoUrl = therapy.getVideoUrl();
        this.imageUrl = therapy.getImageUrl();
        this.description = therapy.getDescription();
        this.type = "TherapyItem";
    }

    public TherapyItem() {
    }

    public TherapyItem(Long id, String name, String type, int series, int reps, long happenedAt, String description, String imageUrl, String videoUrl, String videoId, Long prescriptionId, Long logId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.series = series;
        this.reps = reps;
        this.happenedAt = happenedAt;
        this.description = description;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.prescriptionId = prescriptionId;
        this.logId = logId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSeries() {
        return series;
    }

    public void setSeries(int series) {
        this.series = series;
    }

    public int getReps() {
        return reps;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public long getHappenedAt() {
        return happenedAt;
    }

    public void setHappenedAt(long happenedAt) {
        this.happenedAt = happenedAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Always 0, so this container offers no resource id and callers have only getImageUrl for an
     * image.
     */
    @Override
    public int getImageResId() {
        return 0;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Long getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(Long prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    /**
     * Ignores containers that are not persisted, since their id is not yet usable. A persisted
     * Prescription sets prescriptionId and clears logId, and a persisted OALog does the reverse.
     * Any other container type leaves both ids unchanged, and a null container throws.
     */
    public void setContainer(ITherapyItemContainer therapyContainer) {
        if(therapyContainer.isPersisted()) {
            if(therapyContainer instanceof Prescription) {
                this.logId = null;
                this.prescriptionId = therapyContainer.getId();
            } else if(therapyContainer instanceof OALog) {
                this.prescriptionId = null;
                this.logId = therapyContainer.getId();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (ids, happenedAt, the six strings, then reps and series) is the contract
        // read back by the private constructor. Adding a field means adding it at the same
        // position in both places.
        ParcelableUtils.writeLong(dest, this.id);
        ParcelableUtils.writeLong(dest, this.prescriptionId);
        ParcelableUtils.writeLong(dest, this.logId);
        ParcelableUtils.writeLong(dest, this.happenedAt);
        ParcelableUtils.writeString(dest, this.name);
        ParcelableUtils.writeString(dest, this.type);
        ParcelableUtils.writeString(dest, this.description);
        ParcelableUtils.writeString(dest, this.videoUrl);
        ParcelableUtils.writeString(dest, this.videoId);
        ParcelableUtils.writeString(dest, this.imageUrl);
        ParcelableUtils.writeInt(dest, this.reps);
        ParcelableUtils.writeInt(dest, this.series);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any mismatch shifts every later value into
     * the wrong field.
     */
    private TherapyItem(Parcel in) {
        this.id = ParcelableUtils.readLong(in);
        this.prescriptionId = ParcelableUtils.readLong(in);
        this.logId = ParcelableUtils.readLong(in);
        this.happenedAt = ParcelableUtils.readLong(in);
        this.name = ParcelableUtils.readString(in);
        this.type = ParcelableUtils.readString(in);
        this.description = ParcelableUtils.readString(in);
        this.videoUrl = ParcelableUtils.readString(in);
        this.videoId = ParcelableUtils.readString(in);
        this.imageUrl = ParcelableUtils.readString(in);
        this.reps = ParcelableUtils.readInt(in);
        this.series = ParcelableUtils.readInt(in);
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild single items and to size
     * arrays of items.
     */
    public static final Parcelable.Creator<TherapyItem> CREATOR = new Parcelable.Creator<TherapyItem>() {
        @Override
        public TherapyItem createFromParcel(Parcel source) {
            return new TherapyItem(source);
        }

        @Override
        public TherapyItem[] newArray(int size) {
            return new TherapyItem[size];
        }
    };
}
