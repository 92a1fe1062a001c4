/*
 * Builds the app's settings screen from the preferences XML and reacts to changes in two of its
 * values, the long-tone switch and the reminders switch. A shared-preferences listener is
 * registered in onResume and removed in onPause. A change logs an analytics event and updates that
 * preference's summary. For the tone switch it also warns when the music volume is zero and plays
 * a preview of the chosen tone. The preview is held in mediaPlayer and stopped through handler
 * after the tone's length, or when the screen pauses. Two click listeners handle sharing and
 * rating the app.
 */
package com.belbevan.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.belbevan.R;
import com.belbevan.async.alarms.ReminderNotificationDisplayer;
import com.belbevan.ui.account.DummyStartInvitesActivity;
import com.belbevan.ui.common.fragments.base.BasePreferenceFragment;
import com.belbevan.utils.GoogleUtils;
import com.belbevan.utils.ToastUtils;
import com.belbevan.utils.Utils;

public class SettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = SettingsFragment.class.getSimpleName();

	/**
	 * Filled from string resources in onCreate and compared against changed keys in
	 * onSharedPreferenceChanged; onCreate runs before onResume registers the listener, so they are
	 * set before any change arrives.
	 */
	private String longToneKey;
	private String notificationsEnabledKey;
	/**
	 * The tone preview now playing, or null when none is; stopRingtone releases it and sets it
	 * back to null.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Created in onCreate on the thread that runs the fragment's lifecycle, so the delayed stop
	 * runs on that same thread.
	 */
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: every later findPreference call looks up keys that are defined in this
		// XML.
		addPreferencesFromResource(R.xml.preferences);
		longToneKey = getString(R.string.pref_notifications_long_key);
		notificationsEnabledKey = getString(R.string.pref_notifications_enabled_key);
		handler = new Handler();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both keys must exist in the preferences XML, or findPreference returns null and setting
		// the listener throws.
		findPreference(getString(R.string.pref_general_share_key)).setOnPreferenceClickListener(onShareClickListener);
		findPreference(getString(R.string.pref_general_rate_key)).setOnPreferenceClickListener(onRateClickListener);
	}

	private Preference.OnPreferenceClickListener onShareClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			logAnalyticsEvent("Share app");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject));
			// The body string resource takes one format argument, which is filled with a fixed
			// string.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text_body, "https://app.example/me/welcome#download"));
			sendIntent.setType("text/plain");
			// createChooser throws no error when nothing can share; the ActivityNotFoundException
			// path covers startActivity failing instead.
			try {
				Intent intent = Intent.createChooser(sendIntent, getResources().getText(R.string.send_to));
				if(GoogleUtils.isPlayServicesAvailable(getActivity(), false)) {
					// EXTRA_INITIAL_INTENTS puts DummyStartInvitesActivity at the top of the
					// chooser, but only when Play Services is available.
					intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(getActivity(), DummyStartInvitesActivity.class)});
				}
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app available to share with, show toast
				ToastUtils.showMessage(getActivity(), R.string.share_text_error, ToastUtils.ToastStyle.ALERT);
			}
			// Returning true tells the preference framework that the click was handled.
			return true;
		}
	};

	private Preference.OnPreferenceClickListener onRateClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			logAnalyticsEvent("Rate");
			Utils.rateApp(getActivity());
			return true;
		}
	};

	private void logAnalyticsEvent(String event) {
		// Tags every event from this screen with the category "Settings".
		logAnalyticsEvent(event, "Settings");
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so changes are handled only while the screen
		// is in front; any preview that is still playing is stopped as well.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		if(mediaPlayer != null) {
			stopRingtone();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Steps for the tone switch: warn about volume, play the preview, then refresh the
		// summary. Other keys are ignored.
		if(key.equals(longToneKey)) {
			logAnalyticsEvent("Long tone " + (SettingsActivity.areLongTonesEnabled(getActivity()) ? "on" : "off"));
			showToneInformationToast();
			playSelectedTone();
			updateLongToneSummary();
		} else if (key.equals(notificationsEnabledKey)) {
			logAnalyticsEvent("Notifications " + (SettingsActivity.areRemindersActive(getActivity()) ? "enabled" : "disabled"));
			updateNotificationsEnabledSummary();
		}
	}

	private void updateNotificationsEnabledSummary() {
		int description;
		if (SettingsActivity.areRemindersActive(getActivity())) {
			description = R.string.pref_notifications_enabled;
			// The long-tone choice is enabled only while reminders are on, and disabled while they
			// are off.
			findPreference(longToneKey).setEnabled(true);
		} else {
			description = R.string.pref_notifications_disabled;
			findPreference(longToneKey).setEnabled(false);
		}
		findPreference(notificationsEnabledKey).setSummary(description);
	}

	private void updateLongToneSummary() {
		int description;
		if(SettingsActivity.areLongTonesEnabled(getActivity())) {
			description = R.string.pref_notifications_long_summary;
		} else {
			description = R.string.pref_notifications_long_short_summary;
		}
		findPreference(longToneKey).setSummary(description);
	}

	private void showToneInformationToast() {
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Only STREAM_MUSIC is checked, and the toast appears only when its volume is 0.
		if(streamVolume <= 0) {
			Toast.makeText(getActivity(), getString(R.string.increase_volume), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posted by playSelectedTone to end the preview once the tone has played through.
	 */
	private Runnable stopRingtoneRunnable = new Runnable() {
		@Override
		public void run() {
			stopRingtone();
		}
	};

	private void playSelectedTone() {
		// The old player is released and its pending stop is cancelled first. Without the cancel,
		// an older runnable could stop the new preview early.
		stopRingtone();
		handler.removeCallbacks(stopRingtoneRunnable);
		if(SettingsActivity.areLongTonesEnabled(getActivity())) {
			mediaPlayer = MediaPlayer.create(getActivity(), ReminderNotificationDisplayer.getCustomToneUri(getActivity()));
			// MediaPlayer.create returns null if the tone can't be opened; looping is set off only
			// for the custom tone.
			if(mediaPlayer != null) {
				mediaPlayer.setLooping(false);
			}
		} else {
			mediaPlayer = MediaPlayer.create(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		if(mediaPlayer == null) {
			// When no player was created, nothing plays and no stop is posted.
			return;
		}
		// The stop is posted 100 ms after the tone's length; a 2000 ms tone is stopped 2100 ms
		// from now.
		handler.postDelayed(stopRingtoneRunnable, mediaPlayer.getDuration() + 100);
		mediaPlayer.start();
	}

	/**
	 * Releases the player and clears the field. When nothing is playing it does nothing, so it can
	 * be called again after a stop.
	 */
	public void stopRingtone() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
