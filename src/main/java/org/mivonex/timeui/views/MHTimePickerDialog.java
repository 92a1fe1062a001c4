/*
 * Time picker dialog whose minute spinner offers only :00 and :30. onCreate finds the platform
 * minute NumberPicker by its system id and replaces its range with the two indexes of
 * TIMES_TO_DISPLAY. onTimeChanged then turns the selected index into a real minute and pushes it
 * back into the dialog before passing it on. Below Honeycomb the spinner is left as it is and
 * minutes pass through unchanged.
 */
package org.mivonex.timeui.views;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class MHTimePickerDialog extends TimePickerDialog {
	public static final String TAG = MHTimePickerDialog.class.getSimpleName();

	public static final String[] TIMES_TO_DISPLAY = {"00", "30"};

	NumberPicker mMinutePicker;

	Handler mHandler;

	static final int THROTTLE_TIME = 500;

	boolean mTimeChangedInTheLastThrottle;

	boolean mIs24HourFormat;

	public MHTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);

		mIs24HourFormat = is24HourView;

		mHandler = new Handler();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			int minuteId = Resources.getSystem().getIdentifier("minute", "id", "android");

			if (minuteId != 0) {

				View minuteView = findViewById(minuteId);
				if (minuteView != null) {
					// Restrict the minute picker to the half-hour values
					mMinutePicker = (NumberPicker)minuteView;
					// TIMES_TO_DISPLAY holds two values, so the index range becomes 0 to 1.
					mMinutePicker.setMaxValue(TIMES_TO_DISPLAY.length - 1);
					mMinutePicker.setMinValue(0);

					mMinutePicker.setDisplayedValues(TIMES_TO_DISPLAY);

					mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
							// Announces each new selection to accessibility services.
							picker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
						}
					});

				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		int nextMinute = minute;

		// The picker value is an index into TIMES_TO_DISPLAY, not the actual minute
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mMinutePicker != null && mMinutePicker.getValue() < TIMES_TO_DISPLAY.length) {
				// Example: index 1 gives "30", so the minute becomes 30.
				nextMinute = Integer.valueOf(TIMES_TO_DISPLAY[mMinutePicker.getValue()]);
			}
		}

		// The listener is detached while updateTime sets the picker, so that update does not call
		// back into this method.
		view.setOnTimeChangedListener(null);
		updateTime(hourOfDay, nextMinute);
		view.setOnTimeChangedListener(this);
		super.onTimeChanged(view, hourOfDay, nextMinute);
	}
}
