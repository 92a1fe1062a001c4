/*
 * Extends the dose reminder screen with a long alert for when the device is not interactive. The
 * custom reminder tone plays and, unless the ringer is silent, the phone vibrates for about as
 * long as the tone. On a fresh launch the long-tone setting is copied onto the launching intent.
 * The first resume reads that setting, plays the alert if the screen is off, and removes the
 * setting, so later resumes only stop sound and vibration. Each resume also clears all
 * notifications after a short delay once the screen is interactive, and destroying the activity
 * stops both outputs.
 */
package com.belbevan.ui.notification_landing;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.belbevan.async.alarms.ReminderNotificationDisplayer;
import com.belbevan.ui.settings.SettingsActivity;

import java.io.IOException;

public class SingleTaskDosePendingPrescriptionsActivity extends DosePendingPrescriptionsActivity {

    private static final String EXTRA_PLAY_LONG_TONE = "extra_play_long_tone";

    private Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Recorded on the intent only for a fresh launch. onPostResume consumes it, so
            // recreations and later resumes do not replay the tone.
            getIntent().putExtra(EXTRA_PLAY_LONG_TONE, SettingsActivity.areLongTonesEnabled(this));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (getIntent().getBooleanExtra(EXTRA_PLAY_LONG_TONE, false)){
            playLongToneIfNeeded();
            getIntent().removeExtra(EXTRA_PLAY_LONG_TONE);
        } else {
            stopLongTone();
            stopVibration();
        }
        // After 50 ms, notifications are cleared only when shouldNoticeUser is false, that is when
        // the screen is interactive. While the screen is off they remain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SingleTaskDosePendingPrescriptionsActivity.this.shouldNoticeUser()) {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                }
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLongTone();
        stopVibration();
    }

    private void playLongToneIfNeeded(){
        if (shouldNoticeUser()){
            playLongTone();
            if (shouldVibrate()){
                vibrate();
            }
        } else {
            stopLongTone();
            stopVibration();
        }
    }

    /**
     * True when the screen is not in use. isInteractive is used from API 20 on, and isScreenOn
     * before it.
     */
    protected boolean shouldNoticeUser(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?
                !((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive() :
                !((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    private void stopVibration() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    MediaPlayer mediaPlayer;

    /**
     * Stops and releases the player and drops the reference. An IllegalStateException from a
     * player in a state that refuses stop is swallowed, which leaves the field as it was.
     */
    private void stopLongTone() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException ignore) {
            }
        }
    }

    /**
     * Repeat index -1 plays the pattern once without looping.
     */
    private void vibrate() {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(createLongNotificationPattern(this), -1);
        }
    }

    /**
     * Vibration follows the ringer: any mode but silent, including vibrate-only, allows it.
     */
    private boolean shouldVibrate(){
        return ((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Preparation is asynchronous, so playback starts in onPrepared, and the player releases
     * itself when the tone ends. If the data source can't be set, the player is released at once
     * and the field is cleared.
     */
    private void playLongTone() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, ReminderNotificationDisplayer.getCustomToneUri(this));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepareAsync();
        }
        catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds a vibration pattern of an initial zero delay, then one 500 ms pulse and one 500 ms
     * pause for each started second of the tone. A 2500 ms tone gives 2500 / 1000 + 1 = 3 pairs,
     * so the array is [0, 500, 500, 500, 500, 500, 500]. If the tone can't be opened, one pair is
     * used.
     */
    private long[] createLongNotificationPattern(Context context) {
        final int vibrateLength = 500;
        final int vibrateIntervals = 500;
        // A throwaway player is created only to read the tone's length and is released straight
        // away.
        MediaPlayer tonePlayer = MediaPlayer.create(context, ReminderNotificationDisplayer.getCustomToneUri(context));
        int maxSize = (tonePlayer != null ? tonePlayer.getDuration() : 0) / 1000 + 1;
        if (tonePlayer != null) {
            tonePlayer.release();
        }
        long[] pattern = new long[maxSize*2+1];

        pattern[0] = 0;

        // Odd slots hold vibrate lengths and even slots hold the pauses. The i + 1 bound keeps
        // each pair inside the array of 2 × maxSize + 1 entries.
        for (int i = 1; i + 1 < pattern.length; i+=2) {
            pattern[i] = vibrateLength;
            pattern[i+1] = vibrateIntervals;
        }
        return pattern;
    }
}
