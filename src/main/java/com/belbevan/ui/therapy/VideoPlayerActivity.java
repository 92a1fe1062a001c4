/*
 * Plays the URL passed in the "extra_video_url" extra in a VideoView with media controls. onCreate
 * calls loadVideo, which takes the URL from saved state or the intent. When the player is
 * prepared, it seeks to mPosition, starts, and hides the progress bar. A missing URL or any
 * playback error shows a toast and closes the screen. The position and URL are saved and restored
 * when the activity is recreated.
 */
package com.belbevan.ui.therapy;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.ui.common.OABaseActivity;

public class VideoPlayerActivity extends OABaseActivity {

    @Bind(R.id.video_view) VideoView mVideoView;
    @Bind(R.id.video_progressbar) ProgressBar mProgressBar;

    /**
     * Playback position in milliseconds, applied once the player is prepared; 0 starts from the
     * beginning.
     */
    private int mPosition = 0; // video position
    private String mVideoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Needs mVideoView, so it comes after setContentView.
        mVideoView.setMediaController(new MediaController(this));
        loadVideo(savedInstanceState);
    }

    private void loadVideo(Bundle savedInstanceState) {
        // mVideoUrl is null in onCreate on a new instance, so the URL is always looked up here.
        if (TextUtils.isEmpty(mVideoUrl)) {
            mVideoUrl = loadVideoUrl(savedInstanceState);
        }

        if (!TextUtils.isEmpty(mVideoUrl)) {
            mVideoView.setVideoURI(Uri.parse(mVideoUrl));
            mVideoView.requestFocus();

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.seekTo(mPosition);
                    mVideoView.start();
                    mProgressBar.setVisibility(View.GONE);
                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onUnknownError();
                    // Returning true marks the error as handled, so VideoView skips its own error
                    // handling.
                    return true;
                }
            });
        } else {
            onUnknownError();
        }
    }

    private void onUnknownError() {
        Toast.makeText(getApplicationContext(), R.string.video_something_went_wrong, Toast.LENGTH_LONG).show();
        finish();
    }

    private String loadVideoUrl(Bundle savedInstanceState) {
        // Saved state takes priority over the intent extras.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        return bundle.getString("extra_video_url");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The position is read before pausing and is restored in onRestoreInstanceState.
        savedInstanceState.putInt("Position", mVideoView.getCurrentPosition());
        mVideoView.pause();
        savedInstanceState.putString("extra_video_url", mVideoUrl);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mVideoUrl = savedInstanceState.getString("extra_video_url");
        mPosition = savedInstanceState.getInt("Position");
        // This runs after onCreate, so mPosition changes after loadVideo has set the prepared
        // listener, which reads the field when it fires.
        mVideoView.seekTo(mPosition);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Video";
    }
}
