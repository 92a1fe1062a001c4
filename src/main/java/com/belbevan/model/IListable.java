/*
 * Parcelable contract for list entries: image resource, title, summary, editable id, happened-at
 * time and formatted date.
 */
package com.belbevan.model;

import android.content.Context;
import android.os.Parcelable;

public interface IListable extends Parcelable {
    int getImageResId();

    CharSequence getTitle(Context context);

    CharSequence getSummary(Context context);

    Long getEditableId();

    long getHappenedAt();

    String getFormattedDate(Context context);
}
