/*
 * Dialog that lets the user choose an interval of two or more days and a starting date, then
 * previews the weekdays of the first four occurrences. newInstance stores a validated interval and
 * timestamp as arguments. onViewCreated loads them, or saved state in their place, into mValue and
 * mStartingDate. onResume adds a date-only TimeSelectorFragment as a child and redraws the text.
 * The child's picks arrive as DatePickedResult events in onEventMainThread. Done posts an
 * EveryXDaysDialogResult on the default EventBus and dismisses.
 */
package com.belbevan.ui.reminder;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class EveryXDaysDialogFragment extends BaseDialogFragment {

    @Bind(R.id.every_x_days_interval)
    TextView mIntervalTextView;

    @Bind(R.id.every_x_days_summary)
    TextView mSummaryTextView;

    /**
     * Current interval in days. validateInterval and onMinusClicked keep it from dropping below 2,
     * and it is saved under EXTRA_CURRENT_VALUE.
     */
    int mValue;

    /**
     * Starting date as epoch milliseconds. It seeds the child date picker and anchors the weekday
     * summary.
     */
    long mStartingDate;

    public static EveryXDaysDialogFragment newInstance(DateTime startingDateTime, int value) {
        // A null DateTime falls back to today at noon UTC. Otherwise its millis go through the
        // long overload, which validates them again.
        return newInstance(validateStartingDateTime(startingDateTime), value);
    }

    public static EveryXDaysDialogFragment newInstance(long startingTimestamp, int value) {
        EveryXDaysDialogFragment fragment = new EveryXDaysDialogFragment();

        Bundle args = new Bundle();

        value = validateInterval(value);
        startingTimestamp = validateStartingTimestamp(startingTimestamp);

        args.putInt(EXTRA_INTERVAL, value);
        args.putLong(EXTRA_STARTING_TIMESTAMP, startingTimestamp);
        fragment.setArguments(args);

        return fragment;
    }

    private static long validateStartingTimestamp(long startingTimestamp) {
        // A zero or negative timestamp is replaced by today at noon UTC. A positive one keeps its
        // instant, because building a UTC DateTime changes only the zone, not the millis.
        if (startingTimestamp <= 0) {
            startingTimestamp = defaultStartingTimestamp();
        } else {
            startingTimestamp = new DateTime(startingTimestamp, DateTimeZone.UTC).getMillis();
        }
        return startingTimestamp;
    }

    private static long validateStartingDateTime(DateTime startingDateTime) {
        return startingDateTime == null ? defaultStartingTimestamp() :
                startingDateTime.getMillis();
    }

    private static long defaultStartingTimestamp() {
        // Takes the start of today's UTC date and moves it to 12:00. For example, a call at 23:30
        // UTC yields 12:00 UTC of that same day.
        return LocalDate.now(DateTimeZone.UTC).toDateTimeAtStartOfDay().withHourOfDay(12).getMillis();
    }

    /**
     * Validates interval and returns value inside valid range
     *
     * @param value the interval value to validate.
     * @return the value, or 2 if it is not greater than 2
     */
    protected static int validateInterval(int value) {
        // For example, 1 and 2 both yield 2, while 5 stays 5.
        if (value <= 2) {
            value = 2;
        }
        return value;
    }

    protected static final String EXTRA_INTERVAL = "extra_interval";

    /**
     * Saved-state keys for the live interval and date, read back by readArguments whenever a saved
     * bundle exists.
     */
    protected static final String EXTRA_CURRENT_VALUE = "extra_current_value";

    protected static final String EXTRA_CURRENT_DATE = "extra_current_date";

    protected static final String EXTRA_STARTING_TIMESTAMP = "extra_starting_timestamp";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setTitle(R.string.every_x_days_title);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.dialog_every_x_days_setup);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills mValue and mStartingDate before onResume, which passes mStartingDate to the child
        // picker and renders both values.
        readArguments(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        //ensure transaction to add child fragment was not executed already
        if (getChildFragmentManager().findFragmentByTag(STARTING_DATE_FRAGMENT_TAG) == null) {
            addTimesFragment();
        }

        // Runs on every resume, so the interval and summary text are redrawn from the current
        // fields.
        onIntervalUpdated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live values rather than the original arguments, so the user's edits survive
        // recreation.
        outState.putInt(EXTRA_CURRENT_VALUE, mValue);
        outState.putLong(EXTRA_CURRENT_DATE, mStartingDate);
    }

    @Override
    public void onDestroyView() {
        // clear the dismiss message of a retained dialog before its view goes away
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    private static final String STARTING_DATE_FRAGMENT_TAG = "starting_date_fragment_tag";


    private void addTimesFragment() {
        //check there is no other instance of the fragment
        if (getChildFragmentManager().findFragmentByTag(STARTING_DATE_FRAGMENT_TAG) == null &&
                getFragmentManager().findFragmentByTag(STARTING_DATE_FRAGMENT_TAG) == null) {
            // The picker starts at mStartingDate, so readArguments must already have run. New
            // dates come back through onEventMainThread.
            TimeSelectorFragment fragment = TimeSelectorFragment.dateInstance(
                    getString(R.string.every_x_days_starting_date), mStartingDate);
            // The transaction runs on this dialog's own child manager and fills the holder
            // container inside the dialog layout.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.every_x_days_time_fragment_holder, fragment, STARTING_DATE_FRAGMENT_TAG)
                    .commit();
        }
    }

    @OnClick(R.id.every_x_days_plus)
    void onPlusClicked() {
        mValue++;
        onIntervalUpdated();
    }

    @OnClick(R.id.every_x_days_minus)
    void onMinusClicked() {
        mValue--;
        // Clamps at 2. When clamping happens (2 minus one gives 1, then back to 2), the text is
        // not redrawn because it already shows 2.
        if (mValue < 2) {
            mValue = 2;
        } else {
            onIntervalUpdated();
        }
    }

    @OnClick(android.R.id.button1)
    protected void onDoneClicked() {
        // Both values go out in one event on the default bus before the dialog closes.
        EveryXDaysDialogResult result = new EveryXDaysDialogResult(mValue, mStartingDate);
        EventBus.getDefault().post(result);
        dismiss();
    }

    @OnClick(android.R.id.button2)
    protected void onCancelClicked() {
        dismiss();
    }

    private void onIntervalUpdated() {
        mIntervalTextView.setText(getString(R.string.every_x_days_interval, mValue));
        updateSummary();
    }

    private void updateSummary() {
        // DateTime(long) uses the default time zone, so the weekday names follow the device zone
        // rather than UTC.
        DateTime current = new DateTime(mStartingDate);
        // The "E" pattern formats the short weekday name.
        String summary = current.toString("E");

        //FOUR DAYS
        for (int i = 1; i < 4; i++) {
            // The loop adds three steps to the starting day, giving four names in total. For
            // example, a Monday start with interval 3 gives Mon, Thu, Sun, Wed...
            current = current.plusDays(mValue);
            summary += ", " + current.toString("E");
        }

        summary += "...";

        mSummaryTextView.setText(summary);
    }


    /**
     * Reads from savedInstanceState if it is supplied, otherwise reads from arguments.
     * Is meant to be called once (from {@see #onViewCreated})
     *
     * @param savedInstanceState the saved state, or null
     */
    private void readArguments(Bundle savedInstanceState) {
        // retrieve UI state from savedInstanceState if possible, if not available there, read from arguments
        if (savedInstanceState != null) {
            mValue = savedInstanceState.getInt(EXTRA_CURRENT_VALUE);
            mStartingDate = savedInstanceState.getLong(EXTRA_CURRENT_DATE);
        } else {
            mValue = getArguments().getInt(EXTRA_INTERVAL);
            mStartingDate = getArguments().getLong(EXTRA_STARTING_TIMESTAMP);
        }
    }

    public void onEventMainThread(TimeSelectorFragment.DatePickedResult result) {
        // Takes the child's picked timestamp and redraws only the summary, since the interval text
        // is unchanged.
        mStartingDate = result.timestamp;
        updateSummary();
    }

    /**
     * Event carrying the chosen interval in days and the starting date in epoch milliseconds.
     */
    public static class EveryXDaysDialogResult {

        public final int interval;
        public final long startingTimestamp;

        EveryXDaysDialogResult(int interval, long timestamp) {
            this.interval = interval;
            this.startingTimestamp = timestamp;
        }
    }
}
