/*
 * Builds a date picker dialog from a bundle of extras and limits which dates can be chosen, then
 * writes the same extras back on save so a recreated fragment rebuilds the same dialog.
 * onCreateDialog reads saved state when present and the fragment arguments otherwise. It creates
 * an MHDatePickerDialog with the callback set beforehand through setOnDateListener, then applies
 * the bounds. onSaveInstanceState reads the dialog's current selection back into the bundle.
 */
package org.mivonex.timeui.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.mivonex.timeui.views.MHDatePickerDialog;

public class DatePickerDialogFragment extends DialogFragment {

	public static final String TAG = DatePickerDialogFragment.class.getSimpleName();

	MHDatePickerDialog mDatePickerdialog;

	/**
	 * Not kept in the saved state, so it must be set again on a recreated fragment before
	 * onCreateDialog runs.
	 */
	DatePickerDialog.OnDateSetListener mListener;

	boolean mOnlyFuture;

	boolean mOnlyPast;

	/**
	 * Long.MAX_VALUE means no explicit upper bound was given.
	 */
	long mMaxDate;

	public void setOnDateListener(DatePickerDialog.OnDateSetListener listener) {
		mListener = listener;
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundleToUse;

		// Saved state wins so a selection made before recreation is restored; with no saved state
		// the arguments must have been set, since bundleToUse is used without a null check.
		if (savedInstanceState != null) {
			bundleToUse = savedInstanceState;
		}
		else {
			bundleToUse = getArguments();
		}

		// An absent timestamp reads as 0.
		long initialTimestamp = bundleToUse.getLong("extra_timestamp");
		mOnlyFuture = bundleToUse.getBoolean("extra_only_future", false);
		mOnlyPast = bundleToUse.getBoolean("extra_only_past", false);
		mMaxDate = bundleToUse.getLong("extra_max_date", Long.MAX_VALUE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(initialTimestamp);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		mDatePickerdialog = new MHDatePickerDialog(getActivity(), mListener, year, month, day);

		if (bundleToUse.containsKey("extra_date_title")) {
			mDatePickerdialog.setTitle(bundleToUse.getInt("extra_date_title"));
		}

		DateTime thresholdCalendar = DateTime.now();

		// Only-past takes precedence, so with both flags set only the maximum bound is applied.
		if (mOnlyPast) {
			mDatePickerdialog.setMaxDate(thresholdCalendar.withTime(23, 59, 59, 999).getMillis());
		}
		else if (mOnlyFuture) {
			mDatePickerdialog.setMinDate(thresholdCalendar.withTimeAtStartOfDay().getMillis());
		}

		// Applied after the only-past bound, so an explicit maximum replaces the end-of-today
		// limit rather than combining with it.
		if (mMaxDate != Long.MAX_VALUE) {
			mDatePickerdialog.setMaxDate(mMaxDate);
		}

		return mDatePickerdialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("extra_timestamp", mDatePickerdialog.getSelectedCalendar().getTimeInMillis());
		outState.putLong("extra_max_date", mMaxDate);
		outState.putBoolean("extra_only_future", mOnlyFuture);
		outState.putBoolean("extra_only_past", mOnlyPast);
		// The title is copied from the arguments because a restore reads only the saved bundle.
		if (getArguments().containsKey("extra_date_title")) {
			outState.putInt("extra_date_title", getArguments().getInt("extra_date_title"));
		}
		super.onSaveInstanceState(outState);

	}
}
