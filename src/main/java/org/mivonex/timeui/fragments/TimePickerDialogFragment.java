/*
 * Builds a time picker dialog for a timestamp taken from saved state or from the fragment
 * arguments. When the limit flag is set it uses MHTimePickerDialog, which offers only :00 and :30
 * minutes, and a plain TimePickerDialog otherwise. isLimitedTo30MinutesPeriods reads the flag from
 * the same bundle choice and stores it in mLimitTo30MinutesPeriods, which onSaveInstanceState
 * writes back together with the timestamp.
 */
package org.mivonex.timeui.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

import org.mivonex.timeui.views.MHTimePickerDialog;

public class TimePickerDialogFragment extends DialogFragment {

	public static final String TAG = TimePickerDialogFragment.class.getSimpleName();

	TimePickerDialog.OnTimeSetListener mOnTimeSetListener;

	private boolean mLimitTo30MinutesPeriods = false;

	final Calendar mCalendar = Calendar.getInstance();

	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		mOnTimeSetListener = onTimeSetListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// With neither bundle, mCalendar keeps the current time taken when the field was created.
		if (savedInstanceState != null) {
			mCalendar.setTimeInMillis(savedInstanceState.getLong("extra_timestamp"));
		}
		else if (getArguments() != null) {
			mCalendar.setTimeInMillis(getArguments().getLong("extra_timestamp"));
		}

		// Seconds and milliseconds are dropped because the picker shows only hours and minutes;
		// for example 10:15:42.300 becomes 10:15:00.000.
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);

		// The 24-hour flag follows the device's system time format setting.
		return isLimitedTo30MinutesPeriods(savedInstanceState)
				? new MHTimePickerDialog(getActivity(), mOnTimeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()))
				: new TimePickerDialog(getActivity(), mOnTimeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
	}

	private boolean isLimitedTo30MinutesPeriods(Bundle savedInstanceState) {

		Bundle bundleToUse;
		boolean limitTo30MinutesPeriods = false;

		if (savedInstanceState != null) {
			bundleToUse = savedInstanceState;
		}
		else {
			bundleToUse = getArguments();
		}

		if (bundleToUse != null) {
			limitTo30MinutesPeriods = bundleToUse.getBoolean("extra_limit_to_30_minutes_period", false);
			// Recorded here so onSaveInstanceState can persist the flag; it stays false when
			// neither bundle exists.
			mLimitTo30MinutesPeriods = limitTo30MinutesPeriods;
		}

		return limitTo30MinutesPeriods;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putLong("extra_timestamp", mCalendar.getTimeInMillis());
		bundle.putBoolean("extra_limit_to_30_minutes_period", mLimitTo30MinutesPeriods);
		super.onSaveInstanceState(bundle);

	}
}
