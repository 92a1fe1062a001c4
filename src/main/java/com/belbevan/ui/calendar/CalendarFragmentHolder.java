/*
 * Hosts a Caldroid month calendar as a child fragment, colours each day of the visible month from
 * data computed off the main thread, and slides a day-detail fragment over the calendar when a
 * date is picked. Control runs from onViewCreated to initCaldroidFragment, then to the listener's
 * onCaldroidViewCreated, which sets the remote-fetch markers and calls readInstancesFromCalendar;
 * that restarts a CalendarLoader whose CalendarData result onLoadFinished stores and turns into
 * per-day backgrounds. Month changes, filter changes and EventBus update events clear the stored
 * sets and styles and reload, and month changes also fetch older logs or planned doses six months
 * at a time. The filter and both fetch markers are static, so every instance in the process shares
 * them.
 */
package com.belbevan.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.OAApplication;
import com.belbevan.R;
import com.belbevan.async.spice.requests.oalog.GetLogsRequest;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.ui.common.views.ReclickableViewPager;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.OADateUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class CalendarFragmentHolder extends BaseSectionFragment implements
LoaderManager.LoaderCallbacks<CalendarData>, ICalendarFilterable {

    /**
     * Static, so the selected filter is shared by all instances and outlives fragment recreation;
     * the loader copies it when created and the background pickers read it on each call.
     */
    public static CALENDAR_FILTER CURRENT_FILTER = CALENDAR_FILTER.DEFAULT_FILTER;

    private static final String TAG = CalendarFragmentHolder.class.getSimpleName();

    /**
     * Read once per instance; every conversion between DateTime and epoch millis here uses it, so
     * day boundaries agree with the ones handed to the loader.
     */
    private final TimeZone                       TIMEZONE            = java.util.TimeZone.getDefault();
    /**
     * Today's log and prescription counts from the last load; calculateTodaysBackground compares
     * them to choose today's style.
     */
    private       int                            mTodayLogs          = 0;
    private       int                            mTodayPrescriptions = 0;
    /**
     * These four collections come from the last finished load and are null before the first result
     * and after resetData.
     */
    Set<DateTime>                  futureDatesAdherence;
    Set<DateTime> datesWithLogs;
    Set<DateTime> datesWithNotes;
    HashMap<DateTime, CalendarAdherence> pastDatesAdherence;

    @Bind(R.id.calendar_left_arrow)
    Button mLeftArrow;

    @Bind(R.id.calendar_right_arrow)
    Button         mRightArrow;

    /**
     * Epoch millis of the day open in the day view; non-null means a day fragment is showing, and
     * it is saved and restored under "timestamp_shown".
     */
    private Long mTimestampBeingShown;

    @Inject Connectivity        mConnectivity;

    /**
     * Lower bounds of the ranges already fetched; each fetch moves its marker six months earlier,
     * and onCaldroidViewCreated resets both.
     */
    private static DateTime  mLastTimeSync;
    private static DateTime  mLastPlannedInfo;
    /**
     * Last calendar this holder created; most lookups instead go through getCaldroidFragment,
     * which finds the calendar by tag.
     */
    private OACaldroidFragment mCaldroidFragment;

    public CalendarFragmentHolder() {
    }

    public static Fragment newInstance() {
        return new CalendarFragmentHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_calendar_holder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored before the calendar is built so onCaldroidViewCreated can reopen the same day.
        if (savedInstanceState != null && savedInstanceState.containsKey("timestamp_shown")) {
            mTimestampBeingShown = savedInstanceState.getLong("timestamp_shown");
        }
        initCaldroidFragment(savedInstanceState);
    }

    protected void initCaldroidFragment(Bundle savedInstanceState) {
        ((OAApplication) getActivity().getApplication()).enforceDefaultLocale();
        // Setup current Caldroid Fragment

        if (mCaldroidFragment != null) {
            mCaldroidFragment.detach();
        }
        mCaldroidFragment = new OACaldroidFragment();

        // Setup arguments
        if (savedInstanceState == null) {
            // Fresh start shows the current month; Joda's getMonthOfYear is 1-based, 1 to 12.
            Bundle args = new Bundle();
            org.joda.time.DateTime dateTime = org.joda.time.DateTime.now();
            args.putInt(CaldroidFragment.MONTH, dateTime.getMonthOfYear());
            args.putInt(CaldroidFragment.YEAR, dateTime.getYear());
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
            // First weekday comes from the default-locale Calendar, read after
            // enforceDefaultLocale has run.
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, Calendar.getInstance().getFirstDayOfWeek());
            mCaldroidFragment.setArguments(args);
        } else {
            // Reads the same key that onSaveInstanceState writes, so the month being viewed
            // survives recreation.
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        mCaldroidFragment.setCaldroidListener(mCaldroidListener);
        // Registration is checked first because greenrobot EventBus throws when a subscriber is
        // registered twice.
        if (mCaldroidFragment != null && !EventBus.getDefault().isRegistered(mCaldroidFragment)) {
            EventBus.getDefault().register(mCaldroidFragment);
        }
        // The tag "caldroid_tag" is what getCaldroidFragment searches for; commit is asynchronous,
        // so the lookup finds the calendar only after the transaction runs.
        getChildFragmentManager().beginTransaction().replace(R.id.caldroid_holder, mCaldroidFragment,
                "caldroid_tag").commit();
    }

    @Override protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Reloads the colouring each time the section becomes visible, so changes made elsewhere
        // show up.
        readInstancesFromCalendar();
    }

    @Override protected String getSectionName() {
        return "Calendar";
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RemoveDayViewEvent removeDayViewEvent) {
        removeDayFragmentIfPresent();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReclickableViewPager.TabChangeEvent tabChangeEvent) {
        // Tapping the already selected tab closes an open day view and returns to the month grid.
        if (tabChangeEvent.isReclick) {
            removeDayFragmentIfPresent();
        }
    }

    /**
     * Returns true only when a day fragment was removed; the isResumed check keeps the commit from
     * running after state is saved, where a commit would throw IllegalStateException.
     */
    private boolean removeDayFragmentIfPresent() {
        boolean removed = false;
        if (mTimestampBeingShown != null && isResumed()) {
            if (getDayFragment() != null) {
                getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .remove(getDayFragment()).commit();
                mTimestampBeingShown = null;
                removed = true;
                // With the day view gone, the calendar is asked to show its legend again and the
                // month arrows come back.
                EventBus.getDefault().post(new OACaldroidFragment.ShowLegendOrder());
                showArrows();
            }
        }
        return removed;
    }


    /**
     * Attached to each calendar built by initCaldroidFragment; its callbacks drive loading,
     * restyling and remote fetches.
     */
    CaldroidListener mCaldroidListener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            onNewDayDateSelected(date);
        }

        @Override
        public void onCaldroidViewCreated() {
            super.onCaldroidViewCreated();
            if (getCaldroidFragment() != null) {
                // The arrows are taken from the calendar's own views, replacing whatever the view
                // binder stored, so hideArrows and showArrows act on the visible buttons.
                mLeftArrow = getCaldroidFragment().getLeftArrowButton();
                mRightArrow = getCaldroidFragment().getRightArrowButton();
                // start date
                mLastTimeSync = DateTime.forInstant(GetLogsRequest.getEarliestDefaultDateToSync().getMillis(),
                        TIMEZONE);
                // Fetch markers restart here: logs from the request's earliest default sync date,
                // planned doses from 59 days before now; fetches on month change move back from
                // these points.
                mLastPlannedInfo = DateTime.now(TIMEZONE).minusDays(59);
                if (mTimestampBeingShown != null) {
                    // force is true so a stale restored day fragment is replaced instead of
                    // reused.
                    onNewDayDateSelected(new Date(mTimestampBeingShown), true);
                }
                customizeCalendarTitle();
                getCaldroidFragment().getRightArrowButton().setBackgroundResource(R.drawable.right_arrow);
                getCaldroidFragment().getLeftArrowButton().setBackgroundResource(R.drawable.left_arrow);
                customizeWeekdays();
                readInstancesFromCalendar();
            }
        }

        /**
         * Hide the week days row
         */
        protected void customizeWeekdays() {
            if (getCaldroidFragment() != null) {
                // Hide weekday grid view
                getCaldroidFragment().getWeekdayGridView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            if (getCaldroidFragment() != null) {
                // No pager adapters means the grid is not built yet, so there is nothing to
                // reload.
                if (!getCaldroidFragment().getDatePagerAdapters().isEmpty()) {
                    resetData();
                    // Old styles are cleared before the reload so days of the previous month keep
                    // no leftover backgrounds.
                    resetStyleData();
                    readInstancesFromCalendar();
                    // The comparison date is today's day-of-month at midnight moved into the
                    // viewed month and year; when it is not after a marker, that marker's range
                    // has not been fetched yet, so another six months is requested.
                    org.joda.time.DateTime newDate = org.joda.time.DateTime.now().withTimeAtStartOfDay().withMonthOfYear
                                                                                                                 (month)
                                                                                                                 .withYear
                                                                                                                 (year);
                    if (!newDate.isAfter(mLastTimeSync.getMilliseconds(TIMEZONE))) {
                        loadMoreRemoteData();
                    }
                    if (!newDate.isAfter(mLastPlannedInfo.getMilliseconds(TIMEZONE))) {
                        loadMorePlannedData();
                    }
                }
            }
        }

        /**
         * Customize the text of the calendar title
         */
        protected void customizeCalendarTitle() {

            if (getCaldroidFragment() != null) {
                if (getCaldroidFragment().getMonthTitleTextView() != null) {
                    TextView titleTextView = getCaldroidFragment().getMonthTitleTextView();
                    ((ViewGroup)titleTextView.getParent()).setMinimumHeight(Math.max(titleTextView.getHeight(),
                            getTabBarHeight()));
                    titleTextView.setTextIsSelectable(false);
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.calendar_monthname));
                    // Resource 0 removes the title's background.
                    titleTextView.setBackgroundResource(0);
                    titleTextView.setTextColor(getResources().getColor(R.color.calendar_text_color));
                    ((LinearLayout.LayoutParams)titleTextView.getLayoutParams()).height =
                            LinearLayout.LayoutParams
                                    .MATCH_PARENT;
                    ((LinearLayout.LayoutParams)titleTextView.getLayoutParams()).topMargin = 0;
                    titleTextView.setGravity(Gravity.CENTER);
                    if (titleTextView.getParent() != null) {
                        if (titleTextView.getParent().getParent() != null) {
                            ((View)titleTextView.getParent().getParent()).getLayoutParams().height = LinearLayout
                                    .LayoutParams.MATCH_PARENT;
                        }
                    }
                }
            }

        }

        private int getTabBarHeight() {
            // Returns 0 when the activity has no view with id android.R.id.tabs, and the measured
            // height otherwise, which is 0 before layout.
            View tabBar = getActivity().findViewById(android.R.id.tabs);
            if (tabBar != null) {
                return tabBar.getHeight();
            } else {
                return 0;
            }

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getCaldroidFragment() != null) {
            // Stored under the key initCaldroidFragment restores, together with the open day
            // below.
            getCaldroidFragment().saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (mTimestampBeingShown != null) {
            outState.putLong("timestamp_shown", mTimestampBeingShown);
        }
    }

    @Override protected void unregisterEventBus() {
        super.unregisterEventBus();
        if (mCaldroidFragment != null) {
            // Balances the registration done in initCaldroidFragment.
            EventBus.getDefault().unregister(mCaldroidFragment);
        }
    }

    /**
     * Flattens the dates of every pager page, the current month and its neighbours, and sorts them
     * ascending so isInRange can read the first and last.
     */
    private List<DateTime> getSortedDates() {
        List<DateTime> dates = new ArrayList<>();
        CaldroidFragment caldroidFragment = getCaldroidFragment();
        if (caldroidFragment != null) {
            List<CaldroidGridAdapter> pagerAdapters = caldroidFragment.getDatePagerAdapters();
            for (int i = 0; i < pagerAdapters.size(); i++) {
                dates.addAll(pagerAdapters.get(i).getDatetimeList());
            }
            Collections.sort(dates, new Comparator<DateTime>() {
                @Override
                public int compare(DateTime lhs, DateTime rhs) {
                    // gt and lt give 1 or -1; equal dates compare as 0, so duplicates shared by
                    // adjacent pages stay adjacent.
                    return lhs.gt(rhs) ? 1 : lhs.lt(rhs) ? -1 : 0;
                }
            });
        }
        return dates;
    }

    /**
     * Dates of the page at the calendar's current virtual position, leading and trailing days of
     * nearby months included; null when there is no calendar.
     */
    final List<DateTime> getVisibleDateList() {
        CaldroidFragment f = getCaldroidFragment();
        ArrayList<DateTime> datetimeList = null;
        if (f != null) {
            List<CaldroidGridAdapter> pagerAdapters = f.getDatePagerAdapters();
            datetimeList = pagerAdapters.get(f.getCurrentVirtualPosition()).getDatetimeList();
        }
        return datetimeList;
    }

    private void readInstancesFromCalendar() {
        OACaldroidFragment f = getCaldroidFragment();
        // restartLoader builds a new CalendarLoader, so the current visible dates, filter and
        // planned marker are captured instead of a previous load's values.
        if (f != null && !f.getDatePagerAdapters().isEmpty() && !getVisibleDateList().isEmpty()) {
            getLoaderManager().restartLoader(97, null, this);
        }
    }

    @Override public Loader<CalendarData> onCreateLoader(int id, Bundle args) {
        // The loader gets the values as they are now; later filter or page changes need a restart
        // to take effect.
        return new CalendarLoader(getActivity().getApplicationContext(), getVisibleDateList(), TIMEZONE, CURRENT_FILTER,
                mLastPlannedInfo);
    }

    @Override public void onLoadFinished(Loader<CalendarData> loader, CalendarData data) {
        // Results are dropped when no calendar is attached, for example after the fragment has
        // left its activity.
        if (data != null && getCaldroidFragment() != null) {
            futureDatesAdherence = data.futureDatesAdherence;
            datesWithLogs = data.datesWithLogs;
            datesWithNotes = data.datesWithNotes;
            pastDatesAdherence = data.pastDatesAdherence;
            mTodayLogs = data.todayLogs;
            mTodayPrescriptions = data.todayPrescriptions;
            setCustomBackgroundForDates();
            // Styles are written into the calendar's maps first, then refreshView redraws the grid
            // with them.
            getCaldroidFragment().refreshView();
        }
    }

    @Override public void onLoaderReset(Loader<CalendarData> loader) {

    }

    /**
     * Styles only days of the displayed month. With the dose filter, past days with an adherence
     * record are filled when complete, semi-transparent when partial or logged, and hollow
     * otherwise; future planned days style only today. Any other day is filled when it has logs.
     */
    private void setCustomBackgroundForDates() {
        List<DateTime> dateList = getVisibleDateList();
        int size = dateList.size();
        for (int i = 0; i < size; i++) {
            DateTime currentTimeAtStartOfDay = dateList.get(i);
            if (isCurrentMonth(currentTimeAtStartOfDay)) {
                // Example: dose filter, a past day whose record has complete and partial both
                // false but which is in datesWithLogs gets fillAlphaCircle.
                if (isDoseFilter() && pastDatesAdherence.containsKey(currentTimeAtStartOfDay)) {
                    if (pastDatesAdherence.get(currentTimeAtStartOfDay).complete) {
                        fillCircle(currentTimeAtStartOfDay);
                    } else {
                        if (pastDatesAdherence.get(currentTimeAtStartOfDay).partial
                        || datesWithLogs.contains(currentTimeAtStartOfDay)) {
                            fillAlphaCircle(currentTimeAtStartOfDay);
                        } else {
                            surroundWithCircle(currentTimeAtStartOfDay);
                        }
                    }
                } else if (isDoseFilter() && futureDatesAdherence.contains(currentTimeAtStartOfDay)) {
                    if (OADateUtils.isToday(currentTimeAtStartOfDay)) {
                        calculateTodaysBackground(currentTimeAtStartOfDay);
                    }
                } else if (datesWithLogs.contains(currentTimeAtStartOfDay)) {
                    fillCircle(currentTimeAtStartOfDay);
                }
            }
        }
    }

    private void calculateTodaysBackground(DateTime todayAtStartOfDay) {

        // Example: 3 prescriptions and 2 logs gives the alpha circle, 2 and 2 gives a filled
        // circle, 3 and 0 gives the hollow ring; 0 and 0 leaves today unstyled.
        if (mTodayPrescriptions != 0 || mTodayLogs != 0) {
            if (mTodayLogs > 0) {
                if (mTodayPrescriptions <= mTodayLogs) {
                    fillCircle(todayAtStartOfDay);
                } else {
                    fillAlphaCircle(todayAtStartOfDay);
                }
            } else if (mTodayPrescriptions > 0) {
                surroundWithCircle(todayAtStartOfDay);
            }
        }
    }

    private boolean isDoseFilter() {
        return CURRENT_FILTER == CALENDAR_FILTER.DOSE;
    }

    private void surroundWithCircle(DateTime currentTimeAtStartOfDay) {
        if (getCaldroidFragment() != null) {
            // Hollow dose ring with dose-coloured text marks a day that had doses but nothing
            // recorded.
            getCaldroidFragment().setBackgroundResourceForDateTime(R.drawable.calendar_hollow_dose,
                    currentTimeAtStartOfDay);
            getCaldroidFragment().setTextColorForDateTime(R.color.dose,currentTimeAtStartOfDay);
        }
    }

    private void fillAlphaCircle(DateTime currentTimeAtStartOfDay) {
        if (getCaldroidFragment() != null) {
            // The notes variant is chosen when the day is in datesWithNotes.
            getCaldroidFragment().setBackgroundResourceForDateTime(
                    getAlphaCircleBackgroundResource(datesWithNotes.contains
                            (currentTimeAtStartOfDay)), currentTimeAtStartOfDay);
            getCaldroidFragment().setTextColorForDateTime(R.color.white, currentTimeAtStartOfDay);
        }
    }

    private void fillCircle(DateTime currentTimeAtStartOfDay) {
        if (getCaldroidFragment() != null) {
            getCaldroidFragment().setBackgroundResourceForDateTime(
                    getFillBackgroundResource(datesWithNotes.contains
                            (currentTimeAtStartOfDay)), currentTimeAtStartOfDay);
            getCaldroidFragment().setTextColorForDateTime(android.R.color.white, currentTimeAtStartOfDay);
        }
    }

    private int getFillBackgroundResource(boolean hasNotes) {
        int resource;
        // DOSE, DEFAULT_FILTER and any other value fall to the default branch, using the dose
        // drawables.
        switch (CURRENT_FILTER) {
            case EXERCISE:
                resource = hasNotes ? R.drawable.calendar_filled_exercise_notes : R.drawable.calendar_filled_exercise;
                break;
            case SYMPTOMS:
                resource = hasNotes ? R.drawable.calendar_filled_symptoms_notes : R.drawable.calendar_filled_symptoms;
                break;
            case THERAPY:
                resource = hasNotes ? R.drawable.calendar_filled_therapy_notes : R.drawable.calendar_filled_therapy;
                break;
            case MOOD:
                resource = hasNotes ? R.drawable.calendar_filled_mood_notes : R.drawable.calendar_filled_mood;
                break;
            default:
                resource = hasNotes ? R.drawable.calendar_filled_dose_notes : R.drawable.calendar_filled_dose;
                break;
        }
        return resource;
    }

    private int getAlphaCircleBackgroundResource(boolean hasNotes) {
        int resource;
        // Only the dose filter has a semi-transparent style; the other filters reuse the filled
        // drawable.
        switch (CURRENT_FILTER) {
            case EXERCISE:
            case SYMPTOMS:
            case THERAPY:
            case MOOD:
                // No alpha in those cases
                resource = getFillBackgroundResource(hasNotes);
                break;
            default:
                // Dose
                resource = hasNotes ? R.drawable.calendar_filled_alpha_dose_notes :
                        R.drawable
                                .calendar_filled_alpha_dose;
                break;
        }
        return resource;
    }

    private boolean isCurrentMonth(DateTime currentTimeAtStartOfDay) {
        // Compares month numbers only, which separates the displayed month from spill-over days of
        // the months before and after.
        return currentTimeAtStartOfDay.getMonth().intValue() == mCaldroidFragment.getCurrentMonth();
    }

    private List<Prescription> getDosePrescriptions() {
        // Local query run on the calling thread each time: prescriptions not marked deleted
        // locally whose type is DOSE.
        return OAGreenDao
                .getDaoSession(getActivity())
                .getPrescriptionDao().queryBuilder()
                .where(PrescriptionDao.Properties.IsDeletedLocally.eq(false),
                        PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE.toString()))
                .build()
                .list();
    }

    protected boolean isNetworkAvailable() {
        if (mConnectivity == null) {
            ((Injectator) getActivity().getApplication()).inject(this);
        }
        return mConnectivity.isNetworkAvailable(getActivity());
    }

    private void loadMoreRemoteData() {
        // Requests logs from six months before the marker up to the marker, then moves the marker
        // to the earlier bound so the next call continues further back; with no network the marker
        // stays and a later month change retries.
        if (isNetworkAvailable()) {
            // Spillover means a day-of-month past the end of the target month rolls forward into
            // the following month instead of being clamped.
            DateTime t1 = mLastTimeSync.minus(0, 6, 0, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
            DateTime t2 = mLastTimeSync;
            getSpiceManager().execute(new GetLogsRequest(t1.getMilliseconds(TIMEZONE), t2.getMilliseconds(TIMEZONE)),
                    null);
            mLastTimeSync = t1;
        }
    }

    private void loadMorePlannedData() {
        if (isNetworkAvailable()) {
            DateTime t1 = mLastPlannedInfo.minus(0, 6, 0, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
            DateTime t2 = mLastPlannedInfo;
            // Same stepping as loadMoreRemoteData, using the planned-doses marker and request.
            getSpiceManager().execute(new GetPlannedDosesRequest(t1.getMilliseconds(TIMEZONE), t2.getMilliseconds(TIMEZONE)), null);
            mLastPlannedInfo = t1;
        }
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(String event) {
        // Any of these three update strings reloads the colouring and, when a day is open,
        // rebuilds its prescription list.
        if (event.equals("logs_updated") || event.equals("medications_updated") || event.equals
                ("planned_doses_updated")) {
            refreshData();
            if (mTimestampBeingShown != null) {
                onNewDayDateSelected(new Date(mTimestampBeingShown));
            }
        }
    }

    private void onFilterSelected(CALENDAR_FILTER newFilter) {
        // Selecting the filter already in use does nothing.
        if (newFilter != CURRENT_FILTER) {
            CURRENT_FILTER = newFilter;
            refreshData();
        }
    }

    private void refreshData() {
        // Counters, stored sets and styles are cleared before the reload, so days that no longer
        // qualify lose their old look.
        resetTodayCounters();
        resetData();
        resetStyleData();
        readInstancesFromCalendar();
    }

    private void resetTodayCounters() {
        mTodayLogs = 0;
        mTodayPrescriptions = 0;
    }

    private void resetData() {
        datesWithLogs = null;
        futureDatesAdherence = null;
        pastDatesAdherence = null;
        datesWithLogs = null;
    }

    private void resetStyleData() {
        // Reset caldroid styling
        CaldroidFragment caldroid = getCaldroidFragment();
        if (caldroid != null) {
            caldroid.getBackgroundForDateTimeMap().clear();
            caldroid.getTextColorForDateTimeMap().clear();
        }

    }

    private OACaldroidFragment getCaldroidFragment() {
        // Null when the fragment has no activity; otherwise the child found by the tag used in
        // initCaldroidFragment.
        return  getActivity() == null ? null : ((OACaldroidFragment) getChildFragmentManager()
                                                                              .findFragmentByTag("caldroid_tag"));
    }

    private CalendarDayFragment getDayFragment() {
        return getActivity() == null ? null : ((CalendarDayFragment) getChildFragmentManager()
                                                                               .findFragmentByTag("dayview_tag"));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CalendarDayFragment.DayArrowClick dayArrowClick) {
        onNewDayDateSelected(dayArrowClick.newDateTime.toDate());
    }

    protected void onNewDayDateSelected(Date date) {
        onNewDayDateSelected(date, false);
    }

    /**
     * force makes showDayFragment build a new day fragment even when one is already attached.
     */
    protected void onNewDayDateSelected(Date date, boolean force) {
        if (date != null) {
            // Dates outside the loaded pages are ignored, so a day-view arrow past the last loaded
            // date does nothing.
            if (isInRange(date)) {
                DateTime selectedDateTime = DateTime.forInstant(date.getTime(), TIMEZONE);
                ArrayList<Prescription> prescriptionsArrayList = prescriptionsForDate(selectedDateTime);
                showDayFragment(date, prescriptionsArrayList, force);
            }
        }
    }

    private ArrayList<Prescription> prescriptionsForDate(DateTime date) {
        // A prescription is included when it has at least one occurrence between the start and end
        // of that day in TIMEZONE.
        long startTime = date.getStartOfDay().getMilliseconds(TIMEZONE);
        long endTime = date.getEndOfDay().getMilliseconds(TIMEZONE);
        ArrayList<Prescription> prescriptions = new ArrayList<>();
        for (Prescription prescription : getDosePrescriptions()) {
            int nb_ocurrences = prescription.occurrencesInPeriod(startTime, endTime);
            if (nb_ocurrences > 0) {
                prescriptions.add(prescription);
            }
        }
        return prescriptions;
    }

    private boolean isInRange(Date date) {
        boolean inRange;
        // The range runs from the earliest to the latest date across all pager pages, each bound
        // converted to millis in TIMEZONE.
        List<DateTime> datetimeList = getSortedDates();
        DateTime dtStart = datetimeList.get(0);
        DateTime dtEnd = datetimeList.get(datetimeList.size() - 1);
        long dateTime = date.getTime();
        inRange = (dateTime >= dtStart.getMilliseconds(TIMEZONE) &&
                   dateTime <= dtEnd.getMilliseconds(TIMEZONE));
        return inRange;
    }

    private void showDayFragment(Date date, ArrayList<Prescription> prescriptions, boolean force) {
        // reshowing is true when a day was already open; the new fragment then appears without the
        // slide-up animation.
        boolean reshowing = mTimestampBeingShown != null;
        mTimestampBeingShown = date.getTime();

        CalendarDayFragment dayFragment = getDayFragment();
        // A new fragment is added when forced or when none is attached; otherwise the attached one
        // receives the date and prescriptions through a DatePrescriptions event.
        if (force || dayFragment == null || !dayFragment.isAdded()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction().setCustomAnimations(
                    reshowing ? R.anim.none : R.anim.bottom_up,
                    R.anim.bottom_down,
                    R.anim.none,
                    R.anim.none);
            // On a forced rebuild the old fragment is removed in the same transaction, so only one
            // fragment carries "dayview_tag".
            if (force && dayFragment != null) {
                ft.remove(dayFragment);
            }
            ft.add(R.id.caldroid_holder,
                    CalendarDayFragment.newInstance(mTimestampBeingShown, prescriptions, reshowing),
                    "dayview_tag");
            ft.commit();
        } else {
            EventBus.getDefault().post(new CalendarDayFragment.DatePrescriptions(mTimestampBeingShown, prescriptions));
        }
        // Month arrows stay hidden while a day is open; removeDayFragmentIfPresent shows them
        // again.
        hideArrows();
    }

    private void hideArrows() {
        if (mLeftArrow != null && mRightArrow != null) {
            mLeftArrow.setVisibility(View.INVISIBLE);
            mRightArrow.setVisibility(View.INVISIBLE);
        }
    }
    private void showArrows() {
        if (mLeftArrow != null && mRightArrow != null) {
            mLeftArrow.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override public CALENDAR_FILTER getCurrentFilter() {
        return CURRENT_FILTER;
    }

    @Override public void setFilter(CALENDAR_FILTER filter) {
        onFilterSelected(filter);
        if (getCaldroidFragment() != null) {
            // Rerunning onCaldroidViewCreated restyles the title, resets both fetch markers,
            // reopens any open day and reloads again.
            getCaldroidFragment().getCaldroidListener().onCaldroidViewCreated();
        }
    }

    public void onEventMainThread(LoadMorePlannedDataEvent loadMorePlannedDataEvent) {
        // The event supplies the marker to move back from, then six more months of planned doses
        // are requested.
        mLastPlannedInfo = loadMorePlannedDataEvent.lastPlannedDate;
        loadMorePlannedData();
    }

    static class RemoveDayViewEvent {}
    static class LoadMorePlannedDataEvent {

        private final DateTime  lastPlannedDate;

        public LoadMorePlannedDataEvent(DateTime lastPlannedInfo) {
            this.lastPlannedDate = lastPlannedInfo;
        }
    }

    /**
     * All computation happens in the CalendarData constructor on the loader's background thread;
     * onStartLoading forces a load on every start, so a result is never reused.
     */
    static class CalendarLoader extends AsyncTaskLoader<CalendarData> {

        private final List<DateTime> dateList;
        private final TimeZone timezone;
        private final CALENDAR_FILTER filter;
        private final DateTime lastPlannedInfo;

        public CalendarLoader(Context context, List<DateTime> dateList, TimeZone timeZone,
                CALENDAR_FILTER filter, DateTime lastPlannedInfo) {
            super(context);
            this.timezone = timeZone;
            this.dateList = dateList;
            this.filter = filter;
            this.lastPlannedInfo = lastPlannedInfo;
        }

        @Override public CalendarData loadInBackground() {
            // The application context is handed on, so the background work holds no reference to
            // the activity.
            return new CalendarData(getContext().getApplicationContext(), dateList, timezone, filter, lastPlannedInfo);
        }

        @Override protected void onStartLoading() {
            forceLoad();
        }
    }
}
