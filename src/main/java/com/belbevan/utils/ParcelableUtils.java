/*
 * Nullable Long, Integer and String values go through writeValue, which records a type tag with
 * each value so a null comes back as null. Reads must follow the same order as the writes.
 * Booleans take a single byte.
 */
package com.belbevan.utils;

import android.os.Parcel;

/**
 * Parcel helpers for nullable boxed values, written and read through writeValue/readValue,
 * and for booleans stored as a single byte.
 */

public final class ParcelableUtils {

    public static Long readLong(Parcel source) {
        return (Long)source.readValue(Long.class.getClassLoader());
    }

    public static Integer readInt(Parcel source) {
        return (Integer)source.readValue(Integer.class.getClassLoader());
    }

    public static String readString(Parcel source) {
        return (String)source.readValue(String.class.getClassLoader());
    }

    public static void writeLong(Parcel dest, Long value) {
        dest.writeValue(value);
    }

    public static void writeInt(Parcel dest, Integer value) {
        dest.writeValue(value);
    }

    public static void writeString(Parcel dest, String value) {
        dest.writeValue(value);
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte)(value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel source) {
        // Only byte 1 reads as true; any other value gives false.
        return source.readByte() == 1;
    }
}
