/*
 * Shows a video thumbnail with a play control, or a message while offline, and opens
 * VideoPlayerActivity with the video URL when play is tapped. newInstance stores an
 * IVideoContainer in the arguments, and onViewCreated calls fetchVideo, which reads it and picks a
 * layout by network state. When the base class reports a network change, onNetworkStateChanged
 * switches layouts and loads the thumbnail if none is shown yet. showThumbnail uses an image
 * resource, a plain background or a Picasso download, and hides the play control during the
 * download.
 */
package com.belbevan.ui.therapy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.IVideoContainer;
import com.belbevan.ui.common.fragments.base.BaseConnectivityFragment;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.ParcelableUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class VideoPlaceholderFragment extends BaseConnectivityFragment {
    public static final String TAG = VideoPlaceholderFragment.class.getSimpleName();

    @Bind(R.id.video_container) FrameLayout mVideoHolder;
    @Bind(R.id.video_no_internet) TextView mNoInternetTextView;
    @Bind(R.id.video_thumbnail) ImageView mVideoThumbnail;
    @Bind(R.id.video_play) View mVideoController;

    /**
     * May still be null on the first isNetworkAvailable call, which then injects it.
     */
    @Inject Connectivity mConnectivity;

    /**
     * Set from the arguments in fetchVideo; while it is null, tapping play does nothing and
     * showThumbnail shows only an empty image view.
     */
    private IVideoContainer mVideoContainer;

    public static VideoPlaceholderFragment newInstance(IVideoContainer item) {
        VideoPlaceholderFragment fragment = new VideoPlaceholderFragment();
        Bundle args = new Bundle();
        // The key must match the one read in fetchVideo.
        args.putParcelable("extra_video_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoPlaceholderFragment newInstance(String videoUrl, int videoResId) {
        // The wrapper has no image URL. For example, newInstance(url, 0) leaves both the resource
        // id and the URL empty, so the thumbnail falls back to a half-black background.
        return newInstance(new VideoContainer(videoUrl, videoResId));
    }

    @Override
    protected boolean isNetworkAvailable() {
        // The cast requires the Application to implement Injectator; injecting here covers calls
        // made before the fragment was injected in any other way.
        if (mConnectivity == null) {
            ((Injectator) getActivity().getApplication()).inject(this);
        }
        return mConnectivity.isNetworkAvailable(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_video);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fetchVideo changes the bound views, so it runs only once the view exists.
        fetchVideo();
    }

    /**
     * The item is read from the arguments whether or not there is a connection. Offline, the
     * no-internet message is shown instead of the thumbnail.
     */
    private void fetchVideo() {
        // If the key is absent, mVideoContainer keeps its earlier value, which is null on a fresh
        // fragment.
        if (getArguments().containsKey("extra_video_item")) {
            mVideoContainer = getArguments().getParcelable("extra_video_item");
        }
        if (!isNetworkAvailable()) {
            showNoVideoLayout();
        } else {
            // Online without an item, the layout is left as inflated and no thumbnail is loaded.
            if (getArguments().containsKey("extra_video_item")) {
                showThumbnail();
            }
        }
    }

    @OnClick(R.id.video_play)
    void startVideo() {
        // A null or empty URL makes the tap do nothing.
        if (mVideoContainer != null && !TextUtils.isEmpty(mVideoContainer.getVideoUrl())) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // The key must match the one read by loadVideoUrl in VideoPlayerActivity.
            intent.putExtra("extra_video_url", mVideoContainer.getVideoUrl());
            startActivity(intent);
        }
    }

    protected void showVideoView() {
        mNoInternetTextView.setVisibility(View.GONE);
        mVideoHolder.setVisibility(View.VISIBLE);
    }

    protected void showNoVideoLayout() {
        mNoInternetTextView.setVisibility(View.VISIBLE);
        // The text depends on the current network state, so a call while online shows the generic
        // failure message.
        if (!isNetworkAvailable()) {
            mNoInternetTextView.setText(R.string.video_no_internet);
        } else {
            mNoInternetTextView.setText(R.string.video_something_went_wrong);
        }
        mVideoHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkStateChanged() {
        if (isNetworkAvailable()) {
            showVideoView();

            // A null drawable means no thumbnail has been set, so the image loads once after
            // reconnecting. A loaded image is not fetched again, but the background-only case
            // leaves the drawable null and runs again.
            if (mVideoThumbnail.getDrawable() == null) {
                showThumbnail();
            }
        } else {
            showNoVideoLayout();
        }
    }

    protected void showLoadingInProgress() {
        // Hides the play control while the thumbnail downloads.
        mVideoController.setVisibility(View.GONE);
    }

    protected void hideLoadingInProgress() {
        // Without an item the play control stays hidden.
        if (mVideoContainer != null) {
            mVideoController.setVisibility(View.VISIBLE);
        }
    }

    void showThumbnail() {
        mVideoThumbnail.setVisibility(View.VISIBLE);
        if (mVideoContainer != null) {
            // The resource id wins, then an empty URL gives the plain background, and otherwise
            // the URL is downloaded. For example, resource id 0 with a non-empty URL takes the
            // download path.
            if (mVideoContainer.getImageResId() != 0) {
                mVideoThumbnail.setImageResource(mVideoContainer.getImageResId());
                mVideoThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (TextUtils.isEmpty(mVideoContainer.getImageUrl())) {
                mVideoThumbnail.setBackgroundResource(R.color.half_black);
                hideLoadingInProgress();
                showVideoView();
            } else {
                showLoadingInProgress();
                // Picasso shows the half-black placeholder while loading. Both callbacks restore
                // the play control and the video view, so a failed download still leaves play
                // available.
                Picasso.with(getActivity()).
                        load(mVideoContainer.getImageUrl()).
                        placeholder(R.color.half_black).
                        into(mVideoThumbnail, new Callback() {
                            @Override
                            public void onSuccess() {
                                hideLoadingInProgress();
                                showVideoView();
                            }

                            @Override public void onError() {
                                hideLoadingInProgress();
                                showVideoView();
                            }
                        });
            }
        }
    }

    /**
     * Minimal IVideoContainer built from a video URL and a resource id; the image URL is only set
     * when it is read from a Parcel.
     */
    static class VideoContainer implements IVideoContainer {
        private String videoUrl;
        private String imageUrl;
        /**
         * Returned by getImageResId, so it serves as the thumbnail resource.
         */
        int videoResId;

        VideoContainer(String videoUrl, int videoResId) {
            this.videoUrl = videoUrl;
            this.videoResId = videoResId;
        }

        /**
         * Fields are read in the order writeToParcel writes them (video URL, image URL, resource
         * id); changing one order without the other shifts the values.
         */
        public VideoContainer(Parcel in) {
            videoUrl = ParcelableUtils.readString(in);
            imageUrl = ParcelableUtils.readString(in);
            videoResId = ParcelableUtils.readInt(in);
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getVideoUrl() {
            return videoUrl;
        }

        @Override
        public int getImageResId() {
            return videoResId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelableUtils.writeString(dest, videoUrl);
            ParcelableUtils.writeString(dest, imageUrl);
            ParcelableUtils.writeInt(dest, videoResId);
        }

        /**
         * Parcelable needs this CREATOR so that getParcelable can rebuild the container from the
         * arguments.
         */
        public static final Parcelable.Creator<VideoContainer> CREATOR = new Parcelable.Creator<VideoContainer>() {
            public VideoContainer createFromParcel(Parcel in) {
                return new VideoContainer(in);
            }

            public VideoContainer[] newArray(int size) {
                return new VideoContainer[size];
            }
        };
    }
}
