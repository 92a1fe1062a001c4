/*
 * Shows a dialog of weekday check rows labelled from a reference date, and posts the checked days
 * as Joda day-of-week numbers in an EventBus result event. Options come from the arguments, or
 * from saved state after recreation, and readArguments must run before the rows are labelled and
 * checked from mActiveDays. The plain factory requires at least one day and starts the week on
 * Sunday or Monday to follow the locale. The week report factory shows dates, allows an empty
 * choice and labels the days from the given first day.
 */
package com.belbevan.ui.medication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class WeekdaysSelectorDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Applies only when there is no reference date, and makes the week start on Monday.
	 */
	private boolean mForceSundayLastDay;

	public static class WeekdaysSelectorResult {
		WeekdaysSelectorResult(List<Integer> activeDays) {
			activeDaysResult = activeDays;
		}

		public List<Integer> activeDaysResult;
	}

	@Bind(R.id.weekdays_container)
	LinearLayout mCertainDaysContainer;

	private ArrayList<Integer> mActiveDays;
	private boolean mShowDates;
	private boolean mCanBeEmpty;
	private DateTime mReferenceDate;

	public static WeekdaysSelectorDialogFragment newInstance(List<Integer> incomingActiveDays) {
		return newInstance(incomingActiveDays, false, false, false, null);
	}

	public static WeekdaysSelectorDialogFragment newInstanceForWeekReport(List<Integer> incomingActiveDays, DateTime firstDay) {
		return newInstance(incomingActiveDays, true, true, true, firstDay);
	}

	private static WeekdaysSelectorDialogFragment newInstance(List<Integer> incomingActiveDays, boolean showDate, boolean canBeEmpty, boolean forceSundayLastDay, DateTime firstDay) {
		WeekdaysSelectorDialogFragment fragment = new WeekdaysSelectorDialogFragment();

		Bundle args = new Bundle();

		// Copying into a new list keeps the caller's list out of the bundle, and a null input
		// becomes an empty selection.
		ArrayList<Integer> activeDaysList = new ArrayList<Integer>();
		if (incomingActiveDays != null) {
			activeDaysList.addAll(incomingActiveDays);
		}

		args.putIntegerArrayList("active_days", activeDaysList);
		args.putBoolean("show_dates", showDate);
		args.putBoolean("can_be_empty", canBeEmpty);
		args.putBoolean("force_sunday_last_day", forceSundayLastDay);
		if (firstDay != null) {
			args.putLong("reference_datetime", firstDay.getMillis());
		}

		fragment.setArguments(args);

		return fragment;
	}

	private View createWeekSelectorView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		return this.inflateView(inflater, null, R.layout.dialog_fragment_weekdays);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated before readArguments, but the rows are labelled and checked only
		// afterwards, because both steps read the fields it sets.
		AlertDialog.Builder builder = (new AlertDialog.Builder(getActivity())).setTitle(R.string.select_weekdays).setPositiveButton(android.R.string.ok, this).setCancelable(true).setNegativeButton(android.R.string.cancel, this).setView(createWeekSelectorView());

		readArguments(savedInstanceState);

		initWeekdaysLayout();
		fillCertainDays();

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			// Replacing the positive button's listener stops AlertDialog from dismissing on every
			// click, so the dialog stays open when validation fails and closes only from
			// onDoneClicked.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDoneClicked();
				}
			});
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				onDoneClicked();
				break;
			default:
				// The negative button, or any other button, just closes the dialog without posting
				// a result.
				dismiss();
		}
	}

	protected void onDoneClicked() {
		if (validateCertainDays()) {
			// The event carries this fragment's own list, which validation has just refilled from
			// the rows.
			EventBus.getDefault().post(new WeekdaysSelectorResult(mActiveDays));
			this.dismiss();
		}
	}

	private boolean validateCertainDays() {
		fillActiveDaysFromUI();

		boolean returnValue = true;
		// An empty selection is rejected with an alert toast unless week report mode allowed it.
		if (!mCanBeEmpty && mActiveDays.isEmpty()) {
			ToastUtils.showMessage(getActivity(), R.string.validation_certain_days_not_selected, ToastUtils.ToastStyle.ALERT);
			returnValue = false;
		}
		return returnValue;
	}

	private void fillActiveDaysFromUI() {
		int totalChildren = getNumberOfCheckboxes();

		// The list is rebuilt each time, so it holds exactly the checked rows in display order.
		mActiveDays.clear();

		for (int i = 0; i < totalChildren; i++) {
			CheckedTextView checkedTextView = (CheckedTextView) mCertainDaysContainer.getChildAt(i);
			if (checkedTextView.isChecked()) {
				mActiveDays.add((Integer) checkedTextView.getTag());
			}
		}
	}

	private void initWeekdaysLayout() {
		int totalChildren = getNumberOfCheckboxes();
		// Each row takes the weekday of the running date, which then moves forward one day. For
		// example, a Monday reference tags the rows 1 to 7 (Monday through Sunday), while a Sunday
		// reference tags them 7, 1, 2 and so on up to 6.
		MutableDateTime firstDayOfWeekTime = mReferenceDate.toMutableDateTime();

		for (int i = 0; i < totalChildren; i++) {
			final View checkedTextView = mCertainDaysContainer.getChildAt(i);
			if (checkedTextView instanceof CheckedTextView) {
				((CheckedTextView) checkedTextView).setText(firstDayOfWeekTime.toString(mShowDates ? "EEEE, d MMM" : "EEEE"));
				checkedTextView.setTag(Integer.valueOf(firstDayOfWeekTime.getDayOfWeek()));
				firstDayOfWeekTime.addDays(1);

				checkedTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckedTextView ctv = (CheckedTextView) v;

						if (ctv.isChecked()) {
							ctv.setChecked(false);
						} else {
							ctv.setChecked(true);
						}
					}
				});
			}
		}
	}

	private int getFirstDayOfWeek() {
		// Returns a Calendar constant: 2 is Calendar.MONDAY; otherwise the default locale's first
		// day is used.
		return mForceSundayLastDay ? 2 : Calendar.getInstance().getFirstDayOfWeek();
	}

	private void fillCertainDays() {
		int totalChildren = getNumberOfCheckboxes();

		for (int i = 0; i < totalChildren; i++) {
			CheckedTextView checkedTextView = (CheckedTextView) mCertainDaysContainer.getChildAt(i);
			// contains compares Integer values, so a saved day matches the row whose tag holds the
			// same day number.
			if (mActiveDays.contains(checkedTextView.getTag())) {
				checkedTextView.setChecked(true);
			}
		}
	}

	private int getNumberOfCheckboxes() {
		return mCertainDaysContainer.getChildCount();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reading the rows first lets unsaved taps survive recreation, and readArguments prefers
		// this bundle over the arguments.
		fillActiveDaysFromUI();
		outState.putIntegerArrayList("active_days", mActiveDays);
		outState.putBoolean("show_dates", mShowDates);
		outState.putBoolean("can_be_empty", mCanBeEmpty);
		outState.putBoolean("force_sunday_last_day", mForceSundayLastDay);
		if (mReferenceDate != null) {
			outState.putLong("reference_datetime", mReferenceDate.getMillis());
		}
	}

	private void readArguments(Bundle savedInstanceState) {
		Bundle bundleToUse;
		if (savedInstanceState == null) {
			bundleToUse = getArguments();
		} else {
			bundleToUse = savedInstanceState;
		}

		if (bundleToUse != null) {
			mActiveDays = bundleToUse.getIntegerArrayList("active_days");
			mShowDates = bundleToUse.getBoolean("show_dates");
			mCanBeEmpty = bundleToUse.getBoolean("can_be_empty");
			mForceSundayLastDay = bundleToUse.getBoolean("force_sunday_last_day");

			// A missing or zero timestamp falls back to the current week's Sunday or Monday, as
			// getFirstDayOfWeek decides.
			long reference_timestamp = bundleToUse.getLong("reference_datetime", 0);
			if (reference_timestamp > 0) {
				// The week report passes a start of day in UTC, the zone its days are kept in.
				mReferenceDate = new DateTime(reference_timestamp, DateTimeZone.UTC);
			} else {
				if (getFirstDayOfWeek() == Calendar.SUNDAY) {
					mReferenceDate = DateTime.now().withDayOfWeek(DateTimeConstants.SUNDAY);
				} else {
					mReferenceDate = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY);
				}
			}
		}
	}
}
