package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.model.body.BodyPartManager;
import com.belbevan.utils.ParcelableUtils;

/**
 * Entity mapped to table BODY_PART: a part of the body map. The key equals the tag of the body
 * view that stands for it, e.g. "left_knee"; the name is the readable one sent by the server.
 */
public class BodyPart implements Parcelable {

    /** Not-null value. */
    private String key;
    private String name;

    public BodyPart() {
    }

    public BodyPart(String key, String name) {
        this.key = key;
        this.name = name;
    }

    /** Not-null value. */
    public String getKey() {
        return key;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // KEEP METHODS - put your custom methods here
    /**
     * The name, or the key when the part has no name.
     */
    public String getHumanName(Context context) {
        return TextUtils.isEmpty(name) ? key : name;
    }

    /**
     * The readable name of the part stored under this key, or the key itself when no such part is
     * stored.
     */
    public static String bodyKeyToHumanName(String bodyKey, Context context) {
        BodyPart bodyPart = BodyPartManager.findBodyPartByKey(context, bodyKey);
        return bodyPart != null ? bodyPart.getHumanName(context) : bodyKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.writeString(dest, key);
        ParcelableUtils.writeString(dest, name);
    }

    private BodyPart(Parcel in) {
        key = ParcelableUtils.readString(in);
        name = ParcelableUtils.readString(in);
    }

    public static final Parcelable.Creator<BodyPart> CREATOR = new Parcelable.Creator<BodyPart>() {
        @Override
        public BodyPart createFromParcel(Parcel in) {
            return new BodyPart(in);
        }

        @Override
        public BodyPart[] newArray(int size) {
            return new BodyPart[size];
        }
    };
    // KEEP METHODS END

}
