/*
 * Writes nullable Long, Integer and String values to a Parcel by replacing null with a sentinel,
 * and the read methods turn that sentinel back into null.
 */
package org.mivonex.utils;

import android.os.Parcel;

public final class ParcelableUtils {

    public static final long NULL_LONG_VALUE = -1;

    public static final int NULL_INT_VALUE = -1;

    public static final String NULL_STRING_VALUE = "";

    /**
     * Values must be read back in the same order and with the same types as they were written.
     */
    public static Long readLong(Parcel in) {

        Long longValue = in.readLong();

        // Any stored -1 reads back as null, whether it was written as null or as -1.
        return longValue == NULL_LONG_VALUE ? null : longValue;

    }

    public static Integer readInt(Parcel in) {

        Integer intValue = in.readInt();

        return intValue == NULL_INT_VALUE ? null : intValue;
    }

    public static String readString(Parcel in) {

        String stringValue = in.readString();

        // An empty string likewise reads back as null.
        return stringValue.equals(NULL_STRING_VALUE) ? null : stringValue;
    }

    public static void writeLong(Parcel dest, Long value) {

        dest.writeLong(value != null ? value : NULL_LONG_VALUE);
    }

    public static void writeInt(Parcel dest, Integer value) {

        dest.writeInt(value != null ? value : NULL_INT_VALUE);

    }

    public static void writeString(Parcel dest, String value) {

        dest.writeString(value != null ? value : NULL_STRING_VALUE);

    }

}
