package com.belbevan.model.greendao;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbevan.utils.ParcelableUtils;

/**
 * Entity mapped to table THERAPY: one exercise of the therapy catalog in one locale ("en" or
 * "es"). keywords holds the catalog keywords joined with commas.
 */
public class Therapy implements Parcelable {

    private long platformId;
    /** Not-null value. */
    private String name;
    /** Not-null value. */
    private String locale;
    /** Not-null value. */
    private String description;
    /** Not-null value. */
    private String keywords;
    private long timestamp;
    private String videoUrl;
    private String videoId;
    private String imageUrl;
    private Integer reps;
    private Integer series;

    public Therapy() {
    }

    public Therapy(long platformId, String name, String locale, String description, String keywords, long timestamp, String videoUrl, String videoId, String imageUrl, Integer reps, Integer series) {
        this.platformId = platformId;
        this.name = name;
        this.locale = locale;
        this.description = description;
        this.keywords = keywords;
        this.timestamp = timestamp;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.imageUrl = imageUrl;
        this.reps = reps;
        this.series = series;
    }

    public long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(long platformId) {
        this.platformId = platformId;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    /** Not-null value. */
    public String getLocale() {
        return locale;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /** Not-null value. */
    public String getDescription() {
        return description;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Not-null value. */
    public String getKeywords() {
        return keywords;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVideoUrl() {
        return videoUrl;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getReps() {
        return reps;
    }

    public void setReps(Integer reps) {
        this.reps = reps;
    }

    public Integer getSeries() {
        return series;
    }

    public void setSeries(Integer series) {
        this.series = series;
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeLong(dest, platformId);
        ParcelableUtils.writeString(dest, name);
        ParcelableUtils.writeString(dest, locale);
        ParcelableUtils.writeString(dest, description);
        ParcelableUtils.writeString(dest, keywords);
        ParcelableUtils.writeLong(dest, timestamp);
        ParcelableUtils.writeString(dest, videoUrl);
        ParcelableUtils.writeString(dest, videoId);
        ParcelableUtils.writeString(dest, imageUrl);
        ParcelableUtils.writeInt(dest, reps);
        ParcelableUtils.writeInt(dest, series);
    }

    private Therapy(Parcel in) {
        platformId = ParcelableUtils.readLong(in);
        name = ParcelableUtils.readString(in);
        locale = ParcelableUtils.readString(in);
        description = ParcelableUtils.readString(in);
        keywords = ParcelableUtils.readString(in);
        timestamp = ParcelableUtils.readLong(in);
        videoUrl = ParcelableUtils.readString(in);
        videoId = ParcelableUtils.readString(in);
        imageUrl = ParcelableUtils.readString(in);
        reps = ParcelableUtils.readInt(in);
        series = ParcelableUtils.readInt(in);
    }

    public static final Parcelable.Creator<Therapy> CREATOR = new Parcelable.Creator<Therapy>() {
        @Override
        public Therapy createFromParcel(Parcel in) {
            return new Therapy(in);
        }

        @Override
        public Therapy[] newArray(int size) {
            return new Therapy[size];
        }
    };
    // KEEP METHODS END

}
