/*
 * Parcelable item that reports whether it is persisted and can refresh its timestamps.
 */
package com.belbevan.model;

import android.os.Parcelable;

public interface IEditableItem extends Parcelable {
    boolean isPersisted();

    void touchTimestamps();
}
