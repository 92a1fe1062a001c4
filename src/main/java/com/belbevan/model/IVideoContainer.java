/*
 * Parcelable contract giving an image URL, a video URL and an image resource id.
 */
package com.belbevan.model;

import android.os.Parcelable;

public interface IVideoContainer extends Parcelable {
    String getImageUrl();
    String getVideoUrl();
    int getImageResId();
}
