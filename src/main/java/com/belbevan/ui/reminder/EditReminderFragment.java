/*
 * Lets the user edit a reminder's schedule through a frequency spinner whose four positions switch
 * the reminder between times-a-day, every-x-days, certain-weekdays and as-needed modes. Choosing a
 * mode converts the reminder, may open a picker dialog, and tells the activity of the schedule
 * change. Results from those dialogs come back through the onEventMainThread handlers, which
 * update the reminder and the spinner's display text. Time-of-day inputs are child fragments
 * tagged by position and mirrored in mTimeFragmentList, whose size follows mTimesPerDay.
 * getReminder reads those fragments back into the reminder and validates it.
 */
package com.belbevan.ui.reminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.common.adapters.SpinnerArrayAdapter;
import com.belbevan.ui.common.fragments.base.AbstractEditFragment;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;
import com.belbevan.ui.common.fragments.pickers.NumberDialogFragment;
import com.belbevan.ui.common.views.NoDefaultSpinner;
import com.belbevan.ui.medication.WeekdaysSelectorDialogFragment;
import com.belbevan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class EditReminderFragment extends AbstractEditFragment<OAReminder>{

	private static final String TAG = EditReminderFragment.class.getSimpleName();

	@Bind(R.id.reminder_frequency_spinner) NoDefaultSpinner mFrequenciesSpinner;
	@Bind(R.id.reminder_time_container) LinearLayout mTimeContainer;
	/**
	 * The time fragment tagged for position 0; set by dateAndTimePickerFragmentDontExist and
	 * whenever attachTimeFragments leaves exactly one fragment.
	 */
	TimeSelectorFragment mMainTimeFragment;
	boolean mStartToday;

	boolean mCertainDaysInitialized;


	SpinnerArrayAdapter<CharSequence> mFrequencyAdapter;

	/**
	 * Number of time fragments wanted: 0 until known, forced to 1 when switching to every-x-days
	 * or certain days, and set to the picked count by the number dialog.
	 */
	private int mTimesPerDay = 0;

	public static EditReminderFragment newInstance(OAReminder item, boolean editMode) {
		EditReminderFragment fragment = new EditReminderFragment();
		// createArguments packs the item and edit flag into the fragment's arguments so they
		// survive re-creation.
		Bundle args = createArguments(item, editMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void onEditableItemLoaded() {
		initReminder();
		prepareTimesFragments();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_edit_reminder;
	}

	@Override
	protected Class<? extends IEditableItem> getEditableItemClass() {
		return OAReminder.class;
	}

	@Override
	protected OAReminder createItem(boolean strictValidation) {
		return getReminder(strictValidation);
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The spinner's adapter and listener are set after the base class has built the view.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		initFrequenciesSpinner();
		return view;
	}

	@Override
	public boolean isValidForm(boolean strictValidation) {
		return getReminder(strictValidation) != null;
	}

	private void initFrequenciesSpinner() {
		// Spinner entries come from a text array; the listener gives positions 0 to 3 fixed
		// meanings, so any replacement array must keep that order.
		mFrequencyAdapter = new SpinnerArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getResources().getTextArray(getArrayResId()));
		mFrequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFrequenciesSpinner.setAdapter(mFrequencyAdapter);
		mFrequenciesSpinner.setOnItemSelectedListener(mFrequencySpinnerListener);
	}

	/**
	 * Subclasses can override this to supply another frequency array.
	 */
	protected int getArrayResId() {
		return R.array.frequencies;
	}

	private AdapterView.OnItemSelectedListener mFrequencySpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is times-a-day, 1 every-x-days, 2 certain days and 3 as needed; each
			// branch converts the reminder first, then decides whether to open its dialog.
			switch(position) {
				case 0:
					showXTimesADayLayout();
					if (shouldAskTimesPerDay(position)) {
						askForTimesPerDay();
					}
					break;
				case 1:
					showEveryXDaysLayout();
					if (shouldAskForDaysInterval(position)) {
						askForDaysIntervalSetup();
					}
					break;
				case 2:
					showSpecificDaysLayout();
					// The weekday picker opens only when no weekday is active yet or a picker is
					// due, and only if one is not already showing; otherwise the chosen days are
					// just written into the spinner text.
					if (shouldDisplayWeekdaysPicker()) {
						askForWeekdays();
					}
					else {
						fillCertainDays();
					}
					break;
				case 3:
					showAsNeededLayout();
					break;
			}
			// Time fragments are rebuilt only on a real change of position, e.g. going from
			// times-a-day with three times to every-x-days (which set mTimesPerDay to 1) drops the
			// list to one fragment.
			if (mPreviousFrequency != position) {
				if (shouldRecreateTimeFragments()) {
					recreateTimeFragments();
				}
			}
			mPreviousFrequency = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * 999 is a sentinel meaning no spinner selection has happened yet; frequencyWasSelectedByUser
	 * tests against it.
	 */
	int mPreviousFrequency = 999;

	private void initReminder() {
		// Moves the spinner to the position matching the stored schedule, without animation, and
		// fills the spinner text for that mode.
		if(getEditableItem().isXTimesADay()) {
			mFrequenciesSpinner.setSelection(0, false);
			updateXTimesADayFrequencyText(getEditableItem().getTimesPerDay());
			showPeriodicFields();
		}
		else if(getEditableItem().isEveryXDays()) {
			mFrequenciesSpinner.setSelection(1, false);
			updateEveryXDaysFrequencyText();
			showPeriodicFields();
		}
		else if(getEditableItem().isCertainDays()) {
			mFrequenciesSpinner.setSelection(2, false);
			showCertainDays();
			fillCertainDays();
		}
		else if(getEditableItem().isAsNeeded()) {
			mFrequenciesSpinner.setSelection(3, false);
			showAsNeededLayout();
		}
		else {
			showDefaultLayout();
		}
	}

	private void fillCertainDays() {
		// Only writes text when the reminder is in certain-days mode and has at least one active
		// day.
		if (getEditableItem().isCertainDays() && !getEditableItem().getDaysOfWeekActive().isEmpty()) {
			setFrequencyValue(dayListToString(getEditableItem().getDaysOfWeekActive()).toString());
			mCertainDaysInitialized = true;
		}
	}

	/**
	 * Formats each ISO day number (1 Monday to 7 Sunday) as its short day name in the default
	 * locale by moving the current date to that weekday, e.g. [1, 3] gives "Mon, Wed" in English;
	 * an empty list gives an empty string.
	 */
	public static CharSequence dayListToString(List<Integer> activeDays) {
		DateTime now = DateTime.now();
		StringBuilder sb = new StringBuilder();
		int totalSize = activeDays.size();
		for (int i = 0; i < totalSize ; i++) {
			sb.append(now.withDayOfWeek(activeDays.get(i)).toString("E"));
			if (i != totalSize - 1) {
				sb.append(", ");
			}
		}
		return sb;
	}

	protected void updateXTimesADayFrequencyText(int timesPerDay) {
		// Counts above 1 use the plural string, so 0 and 1 both use the singular form.
		setFrequencyValue(getString(timesPerDay > 1 ? R.string.frequency_hint_times_daily_plural : R.string.frequency_hint_times_daily_singular, timesPerDay));
	}

	protected void updateEveryXDaysFrequencyText() {
		setFrequencyValue(getString(R.string.every_x_days_interval, getEditableItem().getInterval()));
	}

	protected void setFrequencyValue(CharSequence value) {
		// detach the listener so updating the displayed text does not trigger a selection
		mFrequenciesSpinner.setOnItemSelectedListener(null);
		mFrequenciesSpinner.setTextToDisplay(value);
		mFrequenciesSpinner.showTextToDisplay();
		mFrequenciesSpinner.setOnItemSelectedListener(mFrequencySpinnerListener);
	}

	private void showEveryXDaysLayout() {
		// The activity is notified before conversion so getSchedule still returns the old
		// schedule.
		if(!getEditableItem().isEveryXDays()) {
			mTimesPerDay = 1;
			notifyNewSchedule(getEditableItem().getSchedule(), OAReminder.SCHEDULE.EVERY_X_DAYS);
			getEditableItem().convertToEveryXDays();
		}
		showPeriodicFields();
	}

	private void showXTimesADayLayout() {
		if(!getEditableItem().isXTimesADay()) {
			notifyNewSchedule(getEditableItem().getSchedule(), OAReminder.SCHEDULE.X_TIMES_A_DAY);
			getEditableItem().convertToXTimesADay();
		}
		showPeriodicFields();
	}

	private void notifyNewSchedule(OAReminder.SCHEDULE oldSchedule, OAReminder.SCHEDULE newSchedule) {
		// Only activities that implement OnScheduleChangedListener hear of schedule changes;
		// others are silently skipped.
		if (getActivity() instanceof OnScheduleChangedListener) {
			((OnScheduleChangedListener) getActivity()).onScheduleChanged(oldSchedule, newSchedule);
		}
	}

	private void showSpecificDaysLayout() {
		if(! getEditableItem().isCertainDays()) {
			mTimesPerDay = 1;
			notifyNewSchedule(getEditableItem().getSchedule(), OAReminder.SCHEDULE.CERTAIN_DAYS);
			getEditableItem().convertToCertainDays();
		}
		hidePeriodicFields();
		showCertainDays();
	}

	private void showAsNeededLayout() {
		hidePeriodicFields();
		hideTimeViews();
		hidePeriodicFields();

		if(! getEditableItem().isAsNeeded()) {
			notifyNewSchedule(getEditableItem().getSchedule(), OAReminder.SCHEDULE.AS_NEEDED);
			getEditableItem().convertToAsNeeded();
		}
	}

	void askForWeekdays() {
		WeekdaysSelectorDialogFragment weekdaysFragment = WeekdaysSelectorDialogFragment.newInstance(getEditableItem().getDaysOfWeekActive());
		weekdaysFragment.show(getFragmentManager(), "weekdays_picker_tag");
	}

	private void askForTimesPerDay() {
		// The picker starts at the current mTimesPerDay.
		NumberDialogFragment myDiag = NumberDialogFragment.newInstance(mTimesPerDay, R.string.select_times_per_day);
		myDiag.show(getFragmentManager(), "number_picker_tag");
	}

	private void askForDaysIntervalSetup() {
		// The dialog is seeded with the reminder's current start date and interval.
		EveryXDaysDialogFragment fragment = EveryXDaysDialogFragment.newInstance(getEditableItem().getStartingAt(), getEditableItem().getInterval().intValue());
		fragment.show(getFragmentManager(), "every_x_days_setup_tag");
	}

	private void showDefaultLayout() {
	}

	private void hidePeriodicFields() {
	}

	private void showCertainDays() {
		showTimeViews();
	}

	private void showPeriodicFields() {
		showTimeViews();
	}

	protected void showTimeViews(){
		// The container is only made visible when the schedule uses times;
		// shouldDisplayTimeFragments decides.
		if (shouldDisplayTimeFragments()) {
			mTimeContainer.setVisibility(View.VISIBLE);
		}
	}

	private void hideTimeViews() {
		mTimeContainer.setVisibility(View.GONE);
	}

	public OAReminder getReminder() {
		// Strict form: returns null when validation fails.
		return getReminder(true);
	}

	private OAReminder getReminder(boolean strictValidation) {
		boolean valid = true;
		if (getEditableItem().isCertainDays()) {
			valid = validateCertainDays();
		}
		// The non-short-circuit &= makes readTimesFromUI run even when the weekday check failed,
		// so times are still copied into the reminder.
		valid &= readTimesFromUI(strictValidation);
		getEditableItem().setEnabled(true);
		// With strictValidation false the reminder is returned whatever the validation result.
		return  strictValidation && !valid ? null : getEditableItem();
	}

	private boolean validateCertainDays() {
		boolean valid;
		// An empty or null weekday list fails validation and shows an alert toast.
		if ( (getEditableItem().getDaysOfWeekActive() == null) || (getEditableItem().getDaysOfWeekActive().isEmpty()) ) {
			ToastUtils.showMessage(getActivity(), R.string.validation_certain_days_not_selected, ToastUtils.ToastStyle.ALERT);
			valid = false;
		}
		else {
			valid = true;
		}
		return valid;
	}

	private boolean readTimesFromUI(boolean strictValidation) {
		// Times are only read for periodic or certain-days schedules and only when time fragments
		// exist; otherwise the result is true.
		if( !mTimeFragmentList.isEmpty() &&
				(getEditableItem().isPeriodic() || getEditableItem().isCertainDays())){
			List<DateTime> timeList = new ArrayList<>();
			for(int i = 0; i < mTimeFragmentList.size(); i++){
				// Looks fragments up by tag rather than from the list, skipping positions that are
				// not in the fragment manager.
				TimeSelectorFragment fragment = getTimeFragmentByPosition(i);
				if (fragment != null) {
					timeList.add(fragment.getDateTime());
				}
			}
			// If the reminder rejects the times, only strict validation reports failure; lenient
			// reads still return true.
			if( !getEditableItem().setTimes(timeList) ){
				if(strictValidation) {
					ToastUtils.showMessage(getActivity(), R.string.validation_times, ToastUtils.ToastStyle.ALERT);
					return false;
				}
			}
		}
		return true;
	}

	private boolean shouldAskForDaysInterval(int position) {
		// The every-x-days dialog is not opened again if one with its tag is found in either the
		// parent or the child fragment manager.
		return shouldAskTimesPerDay(position) &&
				getFragmentManager().findFragmentByTag("every_x_days_setup_tag") == null &&
				getChildFragmentManager().findFragmentByTag("every_x_days_setup_tag") == null;
	}

	protected boolean shouldAskTimesPerDay(int position) {
		return (!isEditMode() || shouldDisplayPicker() || mPreviousFrequency != position);
	}

	private boolean shouldDisplayWeekdaysPicker() {
		return (getEditableItem().getDaysOfWeekActive().isEmpty() || shouldDisplayPicker()) &&
				getFragmentManager().findFragmentByTag("weekdays_picker_tag") == null;
	}

	private boolean shouldDisplayPicker() {
		// True whenever the fragment is in edit mode or the user has already picked a frequency.
		return (isEditMode() && !frequencyWasSelectedByUser()) || frequencyWasSelectedByUser();
	}

	private boolean frequencyWasSelectedByUser() {
		return mPreviousFrequency != 999;
	}

	private void prepareTimesFragments(){
		if (shouldDisplayTimeFragments()) {
			// No fragment tagged for position 0 means fresh fragments are built and attached;
			// otherwise the existing tagged fragments are reused.
			if (dateAndTimePickerFragmentDontExist()) {
				mTimesPerDay = getEditableItem().getTimesPerDay();
				createTimesFragments();
				attachTimeFragments();
			}
			else {
				if(getEditableItem().isXTimesADay()) {
					for (int i=0;i < getEditableItem().getTimesPerDay();i ++) {
						TimeSelectorFragment timesFragment = getTimeFragmentByPosition(i);
						timesFragment.setLabel(String.format(getString(R.string.reminder_dose_label), i+1));
						// Reused fragments get their label and time from the reminder's stored
						// hour and minute arrays, which must hold at least getTimesPerDay entries.
						DateTime time = DateTime.now().withTime(getEditableItem().getWeekdaysHour()[i], getEditableItem().getWeekdaysMinute()[i], 0, 0);
						timesFragment.setDateTime(time);
						mTimeFragmentList.add(timesFragment);
					}
				}
				else {
					// In other modes only the position-0 fragment is tracked.
					mTimeFragmentList.add(getMainTimeFragment());
				}
			}
		}
	}

	private void attachTimeFragments() {
		Log.d(TAG, "attach time fragments");
		// add fragments for additional items...
		int i = 0;
		for(; i < mTimeFragmentList.size(); i++){
			String tag = getTimeTagForPosition(i);
			Fragment fragmentToReuse = getTimeFragmentByPosition(i);
			// A list entry is added to the container under its position tag when no fragment with
			// that tag is present or it is not added; an existing one is updated in place with the
			// entry's label and time.
			if(fragmentToReuse == null || !fragmentToReuse.isAdded()){
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.add(R.id.reminder_time_container, mTimeFragmentList.get(i), tag);
				ft.commit();
			}
			else {
				if (getEditableItem().isXTimesADay()) {
					((TimeSelectorFragment) fragmentToReuse).setLabel(String.format(getString(R.string.reminder_dose_label), i + 1));
				} else {
					((TimeSelectorFragment) fragmentToReuse).setLabel(getTimeLabelFromReminder());
				}
				((TimeSelectorFragment) fragmentToReuse).setDateTime(mTimeFragmentList.get(i).getDateTime());
			}
		}
		// Removes tagged fragments beyond the list's end, e.g. a list shrunk from three to two
		// removes times_fragment_2 and any higher positions still present.
		while( getTimeFragmentByPosition(i) != null ){
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove( getTimeFragmentByPosition(i++) ).commit();
		}
		if (mTimeFragmentList.size() == 1) {
			mMainTimeFragment = mTimeFragmentList.get(0);
		}
	}

	/**
	 * Tags are "times_fragment_" plus the zero-based position, linking list index to fragment
	 * manager entries.
	 */
	private String getTimeTagForPosition(int position) {
		return "times_fragment_" + position;
	}

	protected boolean shouldDisplayTimeFragments() {
		// Time fragments are shown when there is no reminder or schedule yet, or the schedule is
		// periodic or certain days; as-needed hides them.
		return getEditableItem() == null || getEditableItem().getSchedule() == null || getEditableItem().isPeriodic() || getEditableItem().isCertainDays();
	}

	private boolean dateAndTimePickerFragmentDontExist() {
		// Caches the looked-up position-0 fragment in mMainTimeFragment as a side effect.
		mMainTimeFragment = getMainTimeFragment();
		return mMainTimeFragment==null;
	}

	private TimeSelectorFragment getMainTimeFragment() {
		return getTimeFragmentByPosition(0);
	}

	private TimeSelectorFragment getTimeFragmentByPosition(int position) {
		return (TimeSelectorFragment) getChildFragmentManager().findFragmentByTag(getTimeTagForPosition(position));
	}

    /**
     * Ordered time fragments; index i matches tag times_fragment_i.
     */
    List <TimeSelectorFragment> mTimeFragmentList = new LinkedList<>();

    protected void createTimesFragments() {

		 // Insertion order keeps dose labels in sequence; keys are labels, so an equal label
		 // replaces the earlier time.
		 LinkedHashMap<String, DateTime> timestampHashMap = new LinkedHashMap<>();

        DateTime fragmentTimestamp = null;
        if (getEditableItem() == null || getEditableItem().getSchedule() == null) {
            fragmentTimestamp = createDefaultTime();
        }
        else {
            if (getEditableItem().isXTimesADay()) {
                createTimesForXTimesADay(timestampHashMap);
            }
            else {
                fragmentTimestamp = createTimeFromReminder();
            }
        }

        if (fragmentTimestamp != null) {
            timestampHashMap.put(getTimeLabelFromReminder(), fragmentTimestamp);
        }

		// Old fragments are removed before new ones are created so the new list starts empty.
		removePreviousTimeFragments();
        for(Map.Entry<String, DateTime> entry : timestampHashMap.entrySet()){
			// mStartToday becomes true once any created time is still ahead of now today.
			mStartToday |= entry.getValue().isAfterNow();
			mTimeFragmentList.add( TimeSelectorFragment.newInstance(entry.getKey(), entry.getValue().getMillis()));
        }
    }

	private String getTimeLabelFromReminder() {
		return getEditableItem() != null && getEditableItem().isEveryXHours() ? getString(R.string.reminder_starting_time_label) : getString(R.string.reminder_time_label);
	}

	private DateTime createDefaultTime() {
		// Default is today at 8:00 for times-a-day schedules and 12:00 otherwise, with seconds and
		// millis zero from the start-of-day base.
		return DateTime.now().withTimeAtStartOfDay().withMinuteOfHour(0).withHourOfDay(getEditableItem().isXTimesADay() ? 8 : 12);
	}

	private void createTimesForXTimesADay(LinkedHashMap<String, DateTime> timestampHashMap) {
		int[] hours = getEditableItem().getWeekdaysHour();
		int[] minutes = getEditableItem().getWeekdaysMinute();
		// When the stored count equals mTimesPerDay the stored hours and minutes are reused;
		// otherwise new hours are spread over the day at minute 0.
		if (getEditableItem().getTimesPerDay() == mTimesPerDay) {
			for (int position = 0; position < getEditableItem().getTimesPerDay(); position++) {
				addLabeledTimeFragmentToHashMap(timestampHashMap, hours[position], minutes[position], position + 1);
			}
		}
		else {
			int[] valuesToCreate = extractHoursToCreate();
			if (valuesToCreate != null) {
				for (int position = 0; position < valuesToCreate.length; position++) {
					int nextHour = valuesToCreate[position];
					int nextMinute = 0;
					addLabeledTimeFragmentToHashMap(timestampHashMap, nextHour, nextMinute, position + 1);
				}
			}
		}
	}

	/**
	 * Spreads mTimesPerDay hours (at most 24) across the day starting at 8, stepping 24 / count
	 * hours, e.g. 3 gives step 8, picks 8, 16, 0 and sorts to 0, 8, 16; 5 gives step 4 and 0, 8,
	 * 12, 16, 20. A count of 0 or less returns null.
	 */
	private int[] extractHoursToCreate() {
		int[] hours;
		LinkedList<Integer> possibleValues;
		if (mTimesPerDay > 0) {
			possibleValues = new LinkedList<>(Arrays.asList(0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23));
			int numberOfHours = Math.min(24, mTimesPerDay);
			int dayIntervals = (24 / numberOfHours);
			hours = new int[numberOfHours];
			int counter = 0;
			int startingPosition = 8; // start at 8am
			while (numberOfHours > 0) {
				// A hour already used is marked null, so the search moves forward one hour,
				// wrapping past 23, until a free one is found.
				while (possibleValues.get(startingPosition) == null) {
					startingPosition = (startingPosition + 1) % 24;
				}
				hours[counter] = possibleValues.get(startingPosition);
				possibleValues.set(startingPosition, null);
				startingPosition = (startingPosition + dayIntervals) % 24;
				numberOfHours--;
				counter++;
			}
			Arrays.sort(hours);
		}
		else {
			hours = null;
		}
		return hours;
	}

	private DateTime createTimeFromReminder() {
		DateTime fragmentTimestamp;
		fragmentTimestamp = createDefaultTime();
		// Uses the reminder's first stored time when it has any; otherwise keeps the default time.
		if (getEditableItem().getTimesPerDay() > 0) {
			int hour = getEditableItem().getWeekdaysHour()[0];
			int minute = getEditableItem().getWeekdaysMinute()[0];
			fragmentTimestamp = fragmentTimestamp.withMinuteOfHour(minute).withHourOfDay(hour);
		}
		return fragmentTimestamp;
	}

	private void addLabeledTimeFragmentToHashMap(HashMap<String, DateTime> timestampHashMap, int hour, int minute, int position) {
		// Labels are the dose label formatted with the one-based position.
		String key = String.format(getString(R.string.reminder_dose_label), position);
		DateTime value = createDefaultTime().withMinuteOfHour(minute).withHourOfDay(hour);
		timestampHashMap.put(key, value);
	}

	private void removePreviousTimeFragments() {
		if (! mTimeFragmentList.isEmpty()) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			for(int i = 0; i < mTimeFragmentList.size(); i++){
				ft.remove(mTimeFragmentList.get(i));
			}
			ft.commit();
			// Runs the removal immediately so the old tags are gone before new fragments are added
			// under the same tags.
			getChildFragmentManager().executePendingTransactions();
			mTimeFragmentList.clear();
		}
	}

	private boolean shouldRecreateTimeFragments() {
		// As-needed never needs time fragments; other modes rebuild when the fragment count
		// differs from mTimesPerDay.
		return (!getEditableItem().isAsNeeded()) ? countTimeFragments() != mTimesPerDay : false;
	}

	private int countTimeFragments() {
		return mTimeFragmentList.size();
	}

	private void recreateTimeFragments() {
		createTimesFragments();
		attachTimeFragments();
	}

	public void onEventMainThread(NumberDialogFragment.NumberPickerResult result) {
		// Ignores results outside times-a-day mode or equal to the current count, so picking the
		// same number rebuilds nothing.
		if ((getEditableItem().isXTimesADay() && result.result != mTimesPerDay)) {
			mTimesPerDay = result.result;
			updateFrequencyText();
			recreateTimeFragments();
		}
	}

    public void onEventMainThread(WeekdaysSelectorDialogFragment.WeekdaysSelectorResult activeDays) {
        // Certain days always use a single time, so mTimesPerDay becomes 1 even if the result is
        // empty.
        mTimesPerDay = 1;
        if (activeDays != null && activeDays.activeDaysResult != null) {
            int[] array = new int[activeDays.activeDaysResult.size()];
            for (int i = 0; i < activeDays.activeDaysResult.size(); i++) {
                array[i] = activeDays.activeDaysResult.get(i);
            }
            getEditableItem().setActiveDaysOfWeek(array);
			fillCertainDays();
        }
    }

	public void onEventMainThread(EveryXDaysDialogFragment.EveryXDaysDialogResult result) {
		// Interval and start date are only applied while the reminder is still in every-x-days
		// mode.
		if (result != null && getEditableItem().isEveryXDays()) {
			getEditableItem().setInterval(result.interval);
			getEditableItem().setStartingAt(new DateTime(result.startingTimestamp));
			updateEveryXDaysFrequencyText();
		}
	}

	public void onEventMainThread(BaseDialogFragment.DialogFragmentDismissedEvent dismissedEvent) {
		// After any dialog closes the spinner shows the mode text again; for periodic schedules
		// the count falls back to the reminder's stored value if it was never set.
		if (getEditableItem().isPeriodic()) {
			if (mTimesPerDay == 0) {
				mTimesPerDay = getEditableItem().getTimesPerDay();
			}
			mFrequenciesSpinner.showTextToDisplay();
			updateFrequencyText();
		}
		else if (getEditableItem().isCertainDays() && frequencyWasSelectedByUser()){
			mFrequenciesSpinner.showTextToDisplay();
		}
	}

	private void updateFrequencyText() {
		if (getEditableItem().isXTimesADay()) {
			updateXTimesADayFrequencyText(mTimesPerDay);
		}
		else if (getEditableItem().isEveryXDays()) {
			updateEveryXDaysFrequencyText();
		}
	}

	/**
	 * Implemented by the host activity to hear each schedule switch, receiving the old and new
	 * schedules.
	 */
	public interface OnScheduleChangedListener {

		void onScheduleChanged(OAReminder.SCHEDULE previousSchedule, OAReminder.SCHEDULE newSchedule);

	}
}
