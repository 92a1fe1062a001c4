/*
 * Shows a text label above a date-and-time picker child that is configured as date-only or
 * time-only. The factories put the label, timestamp and one mode flag into arguments.
 * onActivityCreated reads these, or saved state in their place, fills the label and adds the
 * picker to time_fragment_holder unless one is already there. onResume sets this fragment as the
 * picker's OnDatePickedListener. Each pick then posts a DatePickedResult with getDateTime's millis
 * on the default EventBus. onSaveInstanceState stores the picker's current value so it survives
 * recreation.
 */
package com.belbevan.ui.reminder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevan.R;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.mivonex.timeui.fragments.DateAndTimePickerFragment;

public class TimeSelectorFragment extends Fragment implements org.mivonex.timeui.fragments.DateAndTimePickerFragment.OnDatePickedListener {

    private static final String TAG = TimeSelectorFragment.class.getSimpleName();

    /**
     * Each factory sets exactly one of these flags. readArguments restores them, and
     * createTimesFragment turns them into picker flags.
     */
    boolean mDateOnly;
    boolean mTimeOnly;
    TextView mLabelTextView;
    /**
     * Time taken from arguments or saved state. It is the fallback for getDateTime and
     * getTimeInMilliseconds when no picker is attached.
     */
    DateTime mTime;
    String mLabel;
    /**
     * Picker held by the child fragment manager. It stays null until attachTimeFragment runs.
     */
    org.mivonex.timeui.fragments.DateAndTimePickerFragment mTimePickerFragment;

    public TimeSelectorFragment() {
    }

    public String getCustomTag() {
        // Depends on the label; findDateFragment looks the child picker up by its container, so
        // changing mLabel through setLabel does not change which picker it finds.
        return "times_fragment_tag_" + mLabel;
    }

    public DateTime getDateTime() {
        // Prefers the picker's live calendar, then mTime, otherwise returns null. datePicked calls
        // getMillis on the result, so one of these must be set by then.
        if (mTimePickerFragment != null && mTimePickerFragment.getCalendar() != null)
            return new DateTime(mTimePickerFragment.getCalendar());
        else if (mTime != null) {
            return mTime;
        }

        return null;
    }

    public static TimeSelectorFragment newInstance(String label, long time) {
        TimeSelectorFragment f = new TimeSelectorFragment();

        // Set on the field as well as in the arguments, so the label is available before
        // onActivityCreated reads the arguments.
        f.mLabel = label;

        Bundle args = new Bundle();
        args.putString(EXTRA_LABEL, label);
        args.putLong(EXTRA_TIMESTAMP, time);
        // Only the time-only flag is stored. readArguments defaults the missing date flag to
        // false.
        args.putBoolean(EXTRA_TIME_ONLY, true);

        f.setArguments(args);

        return f;
    }

    public static TimeSelectorFragment dateInstance(String label, long time) {
        TimeSelectorFragment f = new TimeSelectorFragment();

        f.mLabel = label;

        Bundle args = new Bundle();
        args.putString(EXTRA_LABEL, label);
        args.putLong(EXTRA_TIMESTAMP, time);
        // Only the date-only flag is stored, which makes createTimesFragment hide the picker's
        // time part.
        args.putBoolean(EXTRA_DATE_ONLY, true);

        f.setArguments(args);

        return f;
    }

    private static final String EXTRA_LABEL = "extra_time_label";

    private static final String EXTRA_TIMESTAMP = "extra_time_timestamp";

    private static final String EXTRA_DATE_ONLY = "extra_date_only";

    private static final String EXTRA_TIME_ONLY = "extra_time_only";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The label view must be found here, because readArguments, called later from
        // onActivityCreated, writes the label into it.
        View view = inflater.inflate(R.layout.fragment_times, container, false);

        mLabelTextView = (TextView) view.findViewById(R.id.time_label);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readArguments(savedInstanceState);

        // Runs after readArguments because createTimesFragment needs mTime and the mode flags.
        attachTimeFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so a picker found again after recreation reports to this
        // instance.
        attachListeners();
    }

    private void attachListeners() {
        DateAndTimePickerFragment fragment = findDateFragment();
        if (fragment != null) {
            fragment.setOnDatePickedListener(this);
        }
    }

    private void attachTimeFragment() {
        // Reuses a picker restored by the child manager in the same container instead of adding a
        // second one.
        mTimePickerFragment = findDateFragment();
        if (mTimePickerFragment == null) {
            mTimePickerFragment = createTimesFragment();
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.time_fragment_holder, mTimePickerFragment, getCustomTag()).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_LABEL, mLabel);
        // Stores the picker's value, converted from seconds to milliseconds, so recreation keeps
        // the picked time rather than the original argument. For example, 1234 s is saved as
        // 1234000 ms.
        outState.putLong(EXTRA_TIMESTAMP, getTimeInMilliseconds());
        outState.putBoolean(EXTRA_DATE_ONLY, mDateOnly);
        outState.putBoolean(EXTRA_TIME_ONLY, mTimeOnly);
        super.onSaveInstanceState(outState);
    }

    private long getTimeInMilliseconds() {
        // With no picker attached, falls back to mTime and then to the current time.
        return mTimePickerFragment == null ?
                (mTime == null ? DateTime.now().getMillis() : mTime.getMillis()) :
                (mTimePickerFragment.getTimestampInSeconds() * 1000L);
    }

    /**
     * Reads from savedInstanceState if it is supplied, otherwise reads from arguments.
     * Is meant to be called once (from {@see #onActivityCreated})
     *
     * @param savedInstanceState the saved state, or null
     */
    private void readArguments(Bundle savedInstanceState) {
        // retrieve UI state from savedInstanceState if possible, if not available there, read from arguments
        Bundle bundleToUse;
        if (savedInstanceState == null) {
            bundleToUse = getArguments();
        } else {
            bundleToUse = savedInstanceState;
        }

        // If there is neither saved state nor arguments, every field keeps its default and the
        // label view is left unset.
        if (bundleToUse != null) {
            mLabel = bundleToUse.getString(EXTRA_LABEL);

            if (TextUtils.isEmpty(mLabel)) {
                throw new IllegalArgumentException("You need to provide a label");
            }

            mLabelTextView.setText(mLabel);

            // Reading with a default of 0 treats a missing key and an explicit 0 the same way, and
            // both are rejected below.
            Long timestamp = bundleToUse.getLong(EXTRA_TIMESTAMP, 0);

            if (timestamp == 0) {
                throw new IllegalArgumentException("You need to provide a timestamp");
            }

            // withMillis keeps the default zone and chronology of DateTime.now() and sets the
            // instant to the timestamp.
            mTime = DateTime.now().withMillis(timestamp);

            mTimeOnly = bundleToUse.getBoolean(EXTRA_TIME_ONLY, false);
            mDateOnly = bundleToUse.getBoolean(EXTRA_DATE_ONLY, false);
        }
    }

    protected DateAndTimePickerFragment createTimesFragment() {
        // Create a new DateAndTimePickerFragment configured from this fragment's state
        DateAndTimePickerFragment timesFragment = new DateAndTimePickerFragment();

        Bundle bundle = new Bundle();
        // mTime must already be set by readArguments, because the picker's starting timestamp
        // comes from it.
        bundle.putLong("extra_timestamp", mTime.getMillis());
        bundle.putInt("extra_hint_color", getResources().getColor(android.R.color.black));

        if (mTimeOnly) {
            bundle.putBoolean("extra_hide_date", true);
            // Time-only mode hides the date and also sets the 30-minute limit flag, while
            // date-only mode only hides the time.
            bundle.putBoolean("extra_limit_to_30_minutes_period", true);
        }

        if(mDateOnly) {
            bundle.putBoolean("extra_hide_time", true);
        }

        timesFragment.setArguments(bundle);

        return timesFragment;
    }

    private DateAndTimePickerFragment findDateFragment() {
        // Looks the picker up by its container id, so it finds whichever picker sits in
        // time_fragment_holder, whatever its tag.
        return (DateAndTimePickerFragment) getChildFragmentManager().findFragmentById(R.id.time_fragment_holder);
    }

    public void setLabel(String newLabel) {
        // The arguments keep the old label. Because onSaveInstanceState stores mLabel, the new
        // label survives recreation once state has been saved.
        mLabel = newLabel;

        if (mLabelTextView != null) {
            mLabelTextView.setText(mLabel);
        }
    }

    public void setDateTime(DateTime dateTime) {
        // Only changes the fallback. An attached picker still takes precedence in getDateTime and
        // getTimeInMilliseconds.
        mTime = dateTime;
    }

    @Override
    public void datePicked(long timestampInMilliseconds) {
        // Ignores the callback argument and reads getDateTime, which prefers the picker's
        // calendar. The result reaches EventBus subscribers such as
        // EveryXDaysDialogFragment.onEventMainThread.
        DatePickedResult result = new DatePickedResult(getDateTime().getMillis());
        EventBus.getDefault().post(result);
    }

    public static class DatePickedResult {

        public final long timestamp;

        public DatePickedResult(long timeInMillis) {
            timestamp = timeInMillis;
        }
    }
}
