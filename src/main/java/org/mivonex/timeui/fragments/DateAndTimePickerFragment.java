package org.mivonex.timeui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;

import org.mivonex.timeui.ITimeProvider;
import org.mivonex.timeui.R;
import org.mivonex.timeui.views.MHTimePickerDialog;

/**
 * A date and time picker. Shows two {@link android.widget.EditText}s that trigger a
 * {@link android.app.DatePickerDialog} and a {@link android.app.TimePickerDialog}. Saves state of
 * the time picked.
 */
public class DateAndTimePickerFragment extends Fragment {

    public static final String TAG = DateAndTimePickerFragment.class.getSimpleName();
    /**
     * Despite the key text, the stored value is in milliseconds, truncated to whole seconds by
     * onSaveInstanceState.
     */
    private static final String PREVIOUS_TIMESTAMP_IN_MILLISECONDS = "previous_timestamp_in_seconds";
    /**
     * The timestamp that we could be given in {@link #setArguments}.
     */
    public static final String EXTRA_TIMESTAMP_MILLISECONDS = "extra_timestamp";
    /**
     * Tag prefix for the DatePickerDialogFragment.
     */
    private static final String DATEPICKER_FRAGMENT_TAG = "datepicker_fragment_tag";
    /**
     * Tag prefix for the TimePickerDialogFragment.
     */
    private static final String TIMEPICKER_FRAGMENT_TAG = "timepicker_fragment_tag";

    EditText mTimeEditText;
    EditText mDateEditText;
    /**
     * Only true on Honeycomb or later when the argument asks for it; see readPreviousState.
     */
    private boolean mLimitTo30MinutesPeriod = false;
    /**
     * Set whether the picker should show only times in the future (e.g. scheduling a reminder).
     * Defaults to false.
     */
    public static final String EXTRA_ONLY_FUTURE = "extra_only_future";
    /**
     * Set whether the picker should show only times in the past (e.g. adding logs to an activity).
     * Defaults to false.
     */
    public static final String EXTRA_ONLY_PAST = "extra_only_past";
    Calendar mCalendar;
    /**
     * Weak reference to avoid memory leaks.
     */
    WeakReference<OnTimePickedListener> mOnTimePickedListener;
    WeakReference<OnDatePickedListener> mOnDatePickedListener;
    private boolean mOnlyFutureTimes;
    private boolean mOnlyPastTimes;
    DateFormat mTimeFormat;
    /**
     * Max date in milliseconds which can be picked. Defaults to the largest value that a long can hold.
     */
    public static final String EXTRA_MAX_DATE = "extra_max_date";
    DateFormat mDateFormat;
    /**
     * Optional hint text color for both edit texts.
     */
    public static final String EXTRA_HINT_COLOR = "extra_hint_color";
    private int mHintColor;
    /**
     * This extra allows the user to hide the date edit text.
     */
    public static final String EXTRA_HIDE_DATE = "extra_hide_date";
    /**
     * This extra allows the user to hide the time edit text.
     */
    public static final String EXTRA_HIDE_TIME = "extra_hide_time";
    /**
     * This extra allows to limit time to be set to half hours.
     */
    public static final String EXTRA_LIMIT_TO_30_MINUTES_PERIOD = "extra_limit_to_30_minutes_period";
    /**
     * Guards against the native dialog callbacks being handled more than once per opened dialog.
     */
    boolean mListenerAlreadyTriggered;
    /**
     * Value to limit dates which can be picked.
     */
    long mMaxDateTimestamp = Long.MAX_VALUE;
    
    public static final String EXTRA_DATE_TITLE = "extra_date_title";
    View mView;

    /**
     * Called when a time has been set or picked. Updates the calendar and views if the new time
     * is valid, and notifies the OnTimePickedListener.
     */
    TimePickerDialog.OnTimeSetListener mOnTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Depending on Android version it is possible that native callbacks get triggered
            // several times.
            if (mListenerAlreadyTriggered || !isAdded()) {
                return;
            }
            long previousTime = mCalendar.getTimeInMillis();
            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // When limiting to half hours, the minute argument is an index into TIMES_TO_DISPLAY,
            // not a minute. An index past the table's end is used as the minute unchanged.
            mCalendar.set(Calendar.MINUTE, mLimitTo30MinutesPeriod && minute < MHTimePickerDialog.TIMES_TO_DISPLAY.length ?
                    Integer.valueOf(MHTimePickerDialog.TIMES_TO_DISPLAY[minute]) :
                    minute);

            // isNewTimeValid puts mCalendar back to previousTime when it rejects the value, so
            // views and listeners are touched only for accepted times.
            if (isNewTimeValid(previousTime)) {
                setTimeFromCalendar();
                notifyForegroundFragment();
                if (mOnTimePickedListener != null && mOnTimePickedListener.get() != null) {
                    mOnTimePickedListener.get().timePicked(mCalendar.getTimeInMillis());
                }
            }
            // Set even when the time was rejected, so later callbacks from the same dialog are
            // ignored until a new dialog is started.
            mListenerAlreadyTriggered = true;

        }
    };

    /**
     * Updates the date if the new value is valid, otherwise restores the previous one.
     */
    DatePickerDialog.OnDateSetListener mOnDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (mListenerAlreadyTriggered) {
                mListenerAlreadyTriggered = true;
                return;
            }
            long previousTime = mCalendar.getTimeInMillis();
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // On rejection the calendar already holds the previous date again, so nothing needs
            // updating.
            if (isNewTimeValid(previousTime)) {
                dateUpdated();
            }
            mListenerAlreadyTriggered = true;
        }
    };

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        initCalendarFromExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values are copied back into the arguments, so the rest of the fragment reads a
        // single source.
        readPreviousState(savedInstanceState);
    }

    /**
     * @return Layout holding the date and time edit texts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dateandtime, container, false);
        fetchViews();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        mDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        fillViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        reattachDialogFragmentListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // seconds * 1000 drops the millisecond part; for example, 12345 ms is saved as 12000.
        outState.putLong(PREVIOUS_TIMESTAMP_IN_MILLISECONDS, getTimestampInSeconds() * 1000);
        // Only a set limit is saved, so a restored fragment without one keeps the Long.MAX_VALUE
        // default.
        if (isValidMaxDate()) {
            outState.putLong(EXTRA_MAX_DATE, mMaxDateTimestamp);
        }
        outState.putBoolean(EXTRA_ONLY_FUTURE, mOnlyFutureTimes);
        outState.putBoolean(EXTRA_ONLY_PAST, mOnlyPastTimes);
        super.onSaveInstanceState(outState);
    }

    private boolean isValidMaxDate() {
        return mMaxDateTimestamp != Long.MAX_VALUE;
    }

    private void readPreviousState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The arguments bundle must exist: every read in this method calls getArguments()
            // without a null check.
            getArguments().putLong(EXTRA_TIMESTAMP_MILLISECONDS,
                    savedInstanceState.getLong(PREVIOUS_TIMESTAMP_IN_MILLISECONDS));
            if (savedInstanceState.containsKey(EXTRA_MAX_DATE)) {
                getArguments().putLong(EXTRA_MAX_DATE, savedInstanceState.getLong(EXTRA_MAX_DATE));
            }
            getArguments().putBoolean(EXTRA_ONLY_FUTURE, savedInstanceState.getBoolean(EXTRA_ONLY_FUTURE));
            getArguments().putBoolean(EXTRA_ONLY_PAST, savedInstanceState.getBoolean(EXTRA_ONLY_PAST));
        }
        mLimitTo30MinutesPeriod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                getArguments().getBoolean(EXTRA_LIMIT_TO_30_MINUTES_PERIOD, false);
        mOnlyFutureTimes = getArguments().getBoolean(EXTRA_ONLY_FUTURE, false);
        mOnlyPastTimes = getArguments().getBoolean(EXTRA_ONLY_PAST, false);

        mHintColor = getArguments().getInt(EXTRA_HINT_COLOR, 0);
        if (getArguments().containsKey(EXTRA_MAX_DATE)) {
            mMaxDateTimestamp = getArguments().getLong(EXTRA_MAX_DATE);
        }
    }

    /**
     * Whenever restored from the stack back or there's an orientation change, we need to reattach
     * the listeners to the native DatePicker or TimePicker DialogFragments.
     */
    private void reattachDialogFragmentListeners() {
        // The dialog fragments can outlive this fragment's instance. Their listeners are pointed
        // back at this instance's listeners, found by tags built from this fragment's tag.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(getDatepickerFragmentTag()) != null) {
            Dialog dialog = (
                    (DatePickerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getDatepickerFragmentTag()))
                    .getDialog();
            attachListenerToDatePickerDialog(dialog);
        }
        if (getActivity().getSupportFragmentManager().findFragmentByTag(getTimepickerFragmentTag()) != null) {
            Dialog dialog = (
                    (TimePickerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getTimepickerFragmentTag()))
                    .getDialog();
            attachListenerToTimePickerDialog(dialog);
        }
    }

    private String getDatepickerFragmentTag() {
        // A fragment tagged "start" uses "datepicker_fragment_tag_start". Two pickers in one
        // activity therefore need distinct tags.
        return DATEPICKER_FRAGMENT_TAG + "_" + getTag();
    }

    private String getTimepickerFragmentTag() {
        return TIMEPICKER_FRAGMENT_TAG + "_" + getTag();
    }

    /**
     * Hack to re-assign the dialog's private listener field to this fragment's time listener.
     */
    private void attachListenerToTimePickerDialog(Dialog dialog) {
        if (dialog == null || !(dialog instanceof TimePickerDialog)) {
            return;
        }
        try {
            // If the field name does not match this platform version, the exception is printed and
            // the dialog keeps its earlier listener.
            Field callbackField = TimePickerDialog.class.getDeclaredField(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "mTimeSetListener" : "mCallback");
            callbackField.setAccessible(true);
            callbackField.set(dialog, mOnTimeListener);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hack to re-assign the dialog's private listener field to this fragment's date listener.
     */
    private void attachListenerToDatePickerDialog(Dialog dialog) {
        if (dialog == null || !(dialog instanceof DatePickerDialog)) {
            return;
        }
        try {
            Field callbackField = DatePickerDialog.class.getDeclaredField(getCallbackFieldName());
            callbackField.setAccessible(true);
            callbackField.set(dialog, mOnDateListener);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The private field used to refer to the date and time listener has a different name in Lollipop and later versions.
     */
    private String getCallbackFieldName() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                "mDateSetListener" :
                "mCallBack";
    }

    private void fetchViews() {
        mTimeEditText = (EditText) mView.findViewById(R.id.dateandtimepicker_time);
        if (getArguments().getBoolean(EXTRA_HIDE_TIME, false)) {
            mTimeEditText.setVisibility(View.GONE);
        } else {
            mTimeEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTimePickerDialogFragment();
                }
            });
        }

        mDateEditText = (EditText) mView.findViewById(R.id.dateandtimepicker_date);
        if (getArguments().getBoolean(EXTRA_HIDE_DATE, false)) {
            mDateEditText.setVisibility(View.GONE);
        } else {
            // Triggers the DatePicker dialog.
            mDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        startDatePickerDialogFragment();
                    }
                }
            });
        }
        // 0 is the getInt default and is read as "no color", so a fully transparent hint color
        // cannot be requested.
        if (mHintColor != 0) {
            mTimeEditText.setHintTextColor(mHintColor);
            mDateEditText.setHintTextColor(mHintColor);
        }

    }

    /**
     * Shows a TimePickerDialogFragment.
     */
    private void startTimePickerDialogFragment() {
        // Cleared so that the first callback from the new dialog is handled.
        mListenerAlreadyTriggered = false;
        Bundle bundle = new Bundle();
        // The dialog opens at the calendar's current value.
        bundle.putLong(EXTRA_TIMESTAMP_MILLISECONDS, mCalendar.getTimeInMillis());
        bundle.putBoolean(EXTRA_LIMIT_TO_30_MINUTES_PERIOD, mLimitTo30MinutesPeriod);
        TimePickerDialogFragment newFragment = (TimePickerDialogFragment) Fragment.instantiate(
                getActivity(),
                TimePickerDialogFragment.class.getName(), bundle);
        newFragment.setOnTimeSetListener(mOnTimeListener);

        showFragment(newFragment, getTimepickerFragmentTag());
    }

    private void showFragment(DialogFragment fragment, String tag) {
        // Showing needs an attached fragment. A show after the state has been saved throws
        // IllegalStateException, which is printed, and no dialog appears.
        if (isAdded()) {
            try {
                fragment.show(getActivity().getSupportFragmentManager(), tag);
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows a DatePickerDialogFragment.
     */
    private void startDatePickerDialogFragment() {
        mListenerAlreadyTriggered = false;
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_TIMESTAMP_MILLISECONDS, mCalendar.getTimeInMillis());
        bundle.putBoolean(EXTRA_ONLY_FUTURE, mOnlyFutureTimes);
        bundle.putBoolean(EXTRA_ONLY_PAST, mOnlyPastTimes);
        // Always passed, even when it is Long.MAX_VALUE (no limit).
        bundle.putLong(EXTRA_MAX_DATE, mMaxDateTimestamp);
        if (getArguments().containsKey(EXTRA_DATE_TITLE)) {
            bundle.putInt(EXTRA_DATE_TITLE, getArguments().getInt(EXTRA_DATE_TITLE));
        }
        DatePickerDialogFragment newFragment = (DatePickerDialogFragment) Fragment.instantiate(getActivity(),
                DatePickerDialogFragment.class.getName(), bundle);
        newFragment.setOnDateListener(mOnDateListener);

        showFragment(newFragment, getDatepickerFragmentTag());

    }

    /**
     * Initializes the mCalendar field.
     */
    protected void initCalendarFromExtras() {
        // 0 stands for "no timestamp given".
        long timeToUseInMillis = getArguments().getLong(EXTRA_TIMESTAMP_MILLISECONDS, 0);
        initCalendarFromTimestamp(timeToUseInMillis);
    }

    protected void initCalendarFromTimestamp(long timeToUseInMillis) {
        mCalendar = Calendar.getInstance();
        // Because 0 means unset, the epoch itself cannot be passed as the starting time.
        if (timeToUseInMillis != 0) {
            mCalendar.setTimeInMillis(timeToUseInMillis);
        } else if (getActivity() instanceof ITimeProvider) {
            mCalendar.setTimeInMillis(((ITimeProvider) getActivity()).getTimeProvided());
        } else {
            // The current time with milliseconds zeroed. The other two branches keep the
            // milliseconds they are given.
            mCalendar.set(Calendar.MILLISECOND, 0);
        }
    }

    /**
     * Uses data from the arguments to fill the views.
     */
    private void fillViews() {
        if (mCalendar == null) {
            initCalendarFromExtras();
        }
        setTimeFromCalendar();
    }

    private void setTimeFromCalendar() {
        // The views are null until onCreateView runs, so this is a no-op before then.
        if (mTimeEditText != null) {
            mTimeEditText.setHint(mTimeFormat.format(mCalendar.getTime()));
        }
        if (mDateEditText != null) {
            mDateEditText.setHint(mDateFormat.format(mCalendar.getTime()));
        }
    }

    /**
     * Passes the picked time to the fragment currently registered under this fragment's tag, if it
     * is not this one.
     */
    private void notifyForegroundFragment() {
        // Anything registered under this tag is assumed to be a DateAndTimePickerFragment; the
        // cast fails otherwise.
        Fragment existingFragment = getActivity().getSupportFragmentManager().findFragmentByTag(getTag());
        if (existingFragment != null && existingFragment != this) {
            ((DateAndTimePickerFragment) existingFragment).setTimestampInMilliseconds(mCalendar.getTimeInMillis());
        }
    }

    /**
     * Shows the picked date and notifies the OnDatePickedListener.
     */
    protected void dateUpdated() {
        // Update displays and notify the listener.
        if (mDateEditText != null && mDateFormat != null) {
            mDateEditText.setHint(mDateFormat.format(mCalendar.getTime()));
        }

        if (mOnDatePickedListener != null && mOnDatePickedListener.get() != null) {
            mOnDatePickedListener.get().datePicked(mCalendar.getTimeInMillis());
        }
    }

    private boolean isNewTimeValid(long previousTime) {
        boolean valid = true;
        if (isValidMaxDate() && mCalendar.getTimeInMillis() > mMaxDateTimestamp) {
            mCalendar.setTimeInMillis(previousTime);
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long selectedTime = mCalendar.getTimeInMillis();
        // If neither future times nor past times are enforced, all times are valid.
        int messageResourceId = -1;
        // If both flags are set, the past check runs first. A time equal to the current
        // millisecond passes both checks.
        if (mOnlyPastTimes && selectedTime > currentTime) {
            messageResourceId = R.string.warning_log_in_the_future;

        } else if (mOnlyFutureTimes && selectedTime < currentTime) {
            messageResourceId = R.string.schedule_in_the_past;

        }
        if (messageResourceId != -1) {
            // Snackbar displayed here.
            mCalendar.setTimeInMillis(previousTime);
            // Without a view with id toast_container, the rejection happens silently.
            if (getActivity() != null && getActivity().findViewById(R.id.toast_container) != null) {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.toast_container), messageResourceId, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(0xFFFF4444); // Opaque red
                snackbar.show();
            }
            valid = false;
        }
        return valid;

    }

    public long getTimestampInSeconds() {
        // Integer division truncates; for example, 12999 ms gives 12 s.
        return mCalendar.getTimeInMillis() / 1000;
    }

    public Calendar getCalendar() {
        // The fragment's own Calendar is returned, so changes made by the caller change this
        // picker's value.
        return mCalendar;
    }

    public void setTimestampInMilliseconds(long timestamp) {
        // A value of 0 falls back to the ITimeProvider time or the current time, as in
        // initCalendarFromTimestamp.
        initCalendarFromTimestamp(timestamp);
        fillViews();
    }

    public void setMaxDate(long maxDateTimestamp) {
        mMaxDateTimestamp = maxDateTimestamp;
        // A current value past the new limit is clamped down to the limit, and the date listener
        // is notified.
        if (mCalendar != null && mCalendar.getTimeInMillis() > maxDateTimestamp) {
            mCalendar.setTimeInMillis(mMaxDateTimestamp);
            dateUpdated();
        }
    }

    public interface OnDatePickedListener {
        void datePicked(long dateInMillis);
    }

    public interface OnTimePickedListener {
        void timePicked(long dateInMillis);
    }

    /**
     * Sets the listener, kept through a WeakReference so it is not leaked.
     */
    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        // A null listener is allowed; the get() checks before each notify handle it.
        mOnDatePickedListener = new WeakReference<>(onDatePickedListener);
    }

    /**
     * Same concepts apply as in setOnDatePickedListener().
     */
    public void setOnTimePickedListener(OnTimePickedListener onTimePickedListener) {
        mOnTimePickedListener = new WeakReference<>(onTimePickedListener);
    }

}
