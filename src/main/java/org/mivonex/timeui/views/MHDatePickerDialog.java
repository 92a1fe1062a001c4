/*
 * Extends the platform date picker dialog with minimum and maximum dates that also apply before
 * Honeycomb, where the picker cannot enforce them itself. setView captures the inner DatePicker,
 * either from getDatePicker or by looking up its system id. setMinDate and setMaxDate store the
 * bounds, pass them to that picker where supported, and clamp the current selection. On older
 * releases onDateChanged clamps again after every change, and getSelectedCalendar reads the
 * picker's day into a Calendar.
 */
package org.mivonex.timeui.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class MHDatePickerDialog extends DatePickerDialog {

	public static final String TAG = MHDatePickerDialog.class.getSimpleName();

	private Long mMaxDateTimestamp = Long.MAX_VALUE;

	private Long mMinDateTimestamp = Long.MIN_VALUE;

	/**
	 * Has no initializer, so a value assigned by setView while the superclass constructor is still
	 * running is not reset afterwards.
	 */
	private DatePicker mDatePicker;

	private DatePickerDialog.OnDateSetListener mCallback;

	public MHDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		mCallback = callBack;

	}

	@SuppressLint("NewApi")
	@Override
	public void setView(View view) {
		super.setView(view);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			fetchDatePickerByReflection(view);
		}
		else {
			mDatePicker = this.getDatePicker();

			if (mDatePicker == null) {

				fetchDatePickerByReflection(view);
			}
		}
		if (mDatePicker != null) {
			// Hides the calendar view shown beside the spinners, leaving only the spinners.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mDatePicker.setCalendarViewShown(false);
			}
		}
	}

	// Looks up the platform's internal date picker view by its system resource id
	protected void fetchDatePickerByReflection(View view) {
		int datePickerId = Resources.getSystem().getIdentifier("datePicker", "id", "android");

		if (datePickerId != 0) {
			View datePickerView = view.findViewById(datePickerId);
			if (datePickerView != null) {
				mDatePicker = (DatePicker)datePickerView;
			}
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setSelectedDateInRange();
		}
	}

	@SuppressLint("NewApi")
	public void setMaxDate(long maxDateTimestamp) {

		mMaxDateTimestamp = maxDateTimestamp;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDatePicker != null) {
			mDatePicker.setMaxDate(maxDateTimestamp);
		}

		setSelectedDateInRange();
	}

	@SuppressLint("NewApi")
	public void setMinDate(long minDateTimestamp) {

		mMinDateTimestamp = minDateTimestamp;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDatePicker != null) {
			mDatePicker.setMinDate(minDateTimestamp);
		}

		setSelectedDateInRange();
	}

	@SuppressLint("NewApi")
	protected void setSelectedDateInRange() {

		Calendar calendar = getSelectedCalendar();

		long currentSelectedDate = calendar.getTimeInMillis();

		// Long.MAX_VALUE marks that no change is needed; both bounds are inclusive.
		long newTimestamp = Long.MAX_VALUE;

		// The selection carries the current time of day, so against a minimum at the start of
		// today a selection of today compares greater and is left alone, while a selection of
		// yesterday is moved to the minimum's day.
		if (currentSelectedDate <= mMinDateTimestamp) {
			newTimestamp = mMinDateTimestamp;
		}
		else if (currentSelectedDate >= mMaxDateTimestamp) {
			newTimestamp = mMaxDateTimestamp;
		}

		if (newTimestamp != Long.MAX_VALUE) {

			if (mDatePicker != null) {

				calendar.setTimeInMillis(newTimestamp);

				mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			}

		}
	}

	/**
	 * Only year, month and day come from the picker; the time of day is the current time, and
	 * without a picker the whole value is now.
	 */
	public Calendar getSelectedCalendar() {
		Calendar calendar = Calendar.getInstance();
		if (mDatePicker != null) {
			calendar.set(Calendar.YEAR, mDatePicker.getYear());
			calendar.set(Calendar.MONTH, mDatePicker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
		}

		return calendar;
	}

}
