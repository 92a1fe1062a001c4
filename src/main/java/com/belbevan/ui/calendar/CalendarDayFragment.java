/*
 * Shows one calendar day as an overlay list of medication items, built from the day's
 * prescriptions, stored planned doses and logs. When the view is created, the arguments or saved
 * state set the day and prescriptions. getListableItems then picks the today, future or past
 * builder, and the result is sorted by time and handed to a ListableAdapter. Arrow clicks, swipes,
 * the back key and touches on the opaque zone only post EventBus events. Incoming events that
 * change the day or its prescriptions clear the cached list and rebuild it through the same path.
 */
package com.belbevan.ui.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.belbevan.R;
import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.model.IListable;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.adapters.ListableAdapter;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.ui.common.listeners.HorizontalFlingGestureListener;
import com.belbevan.ui.diary.ListablePresenterFactory;
import com.belbevan.ui.dose.EditDoseActivity;
import com.belbevan.utils.OALogUtils;
import com.belbevan.utils.ToastUtils;
import com.belbevan.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class CalendarDayFragment extends BaseFragment {

    @Bind(R.id.day_title_textview) TextView mDayTitle;

    @Bind(R.id.day_item_list) ListView mListView;
    @Bind(R.id.day_opaque_zone) View mOpaqueZone;

    /**
     * The day being shown, taken from the timestamp argument. It stays null until readArguments
     * finds that argument; the builders, the title and both arrow handlers read it.
     */
    protected DateTime mCurrentTime;
    /**
     * Items currently shown. When non-null, getListableItems returns it unchanged, so it acts as a
     * cache that refreshData must null to force a rebuild.
     */
    List<IListable> mListableItems;

    /**
     * Prescriptions passed in through the arguments. Only the today and future builders use it,
     * and it stays null after a restore.
     */
    List<Prescription> mPrescriptions;

    /**
     * Receives every touch on the list through the listener set in setGestureListeners.
     */
    private GestureDetectorCompat mLateralSwipeDetector;



    /**
     * Packs the day and options into arguments so they survive fragment recreation. The
     * prescription list is optional, and reshowing set to true skips the fade-in of the opaque
     * zone.
     */
    public static CalendarDayFragment newInstance(long timestamp, ArrayList<Prescription> prescriptionList, boolean reshowing) {
        CalendarDayFragment dayFragment = new CalendarDayFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("extra_timestamp", timestamp);
        arguments.putBoolean("extra_reshowing", reshowing);
        if (prescriptionList != null) {
            arguments.putParcelableArrayList("extra_prescription_list", prescriptionList);
        }

        dayFragment.setArguments(arguments);

        return dayFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast expects an ArrayList, which every builder here and a restore produce. Saving
        // the items lets readArguments reuse them after recreation instead of querying the
        // database again.
        outState.putParcelableArrayList("extra_listable_items", (ArrayList)mListableItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflateView(inflater, container, R.layout.activity_day);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The zone is sized before any animation runs on it, and the fade-in is skipped when the
        // fragment is shown again.
        setOpaqueZoneHeight();

        if (!getArguments().getBoolean("extra_reshowing")) {
            startOpaqueZoneAnimation();
        }

        setGestureListeners();

        initViews(savedInstanceState);

        // Asks the calendar fragment, through the event bus, to hide its legend while the day view
        // is shown.
        EventBus.getDefault().post(new OACaldroidFragment.HideLegendOrder());

        logToAnalytics("Day view");
    }

    private void startOpaqueZoneAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.invisible_to_visible);

        mOpaqueZone.startAnimation(animation);
    }

    protected void setGestureListeners() {
        mLateralSwipeDetector = new GestureDetectorCompat(getActivity(), new HorizontalFlingGestureListener());

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mLateralSwipeDetector.onTouchEvent(event);
                // Returning false lets the list keep handling the touch, so scrolling and item
                // clicks still work while the detector watches for flings.
                return false;
            }
        });

        mOpaqueZone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the opaque zone closes the day view and is consumed here.
                removeSelf();
                return true;
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        // The back-key listener is attached on start and removed on stop, so it only acts while
        // the fragment is started.
        handleBackPress();
    }

    @Override
    public void onStop() {
        super.onStop();

        removeBackPressHandle();
    }

    private void removeBackPressHandle() {
        if (getView() != null) {
            getView().setOnKeyListener(null);
        }
    }

    /**
     * Handling Back-Press when CalendarDayFragment is focused
     */
    private void handleBackPress() {
        if (getView() != null) {
            // The root view must be focusable in touch mode and hold focus, or its OnKeyListener
            // never receives key events.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    boolean consumed = false;

                    // Only the back key is consumed and closes the day view; every other key is
                    // passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeSelf();
                        consumed = true;
                    }

                    return consumed;
                }
            });
        }
    }

    private void setOpaqueZoneHeight() {
        int[] actionBarSizeAttr = new int[] {android.R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedValue typedValue = new TypedValue();
        TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        // Reads the theme's action bar size in pixels, falling back to -1 if it cannot be
        // resolved.
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        a.recycle();

        // The zone is one and a half action bars tall, truncated: 56 px gives 84, and 63 px gives
        // 94.
        mOpaqueZone.getLayoutParams().height = (int)(actionBarSize * 1.5);
    }

    private void initViews(Bundle savedInstanceState) {
        // Arguments must be read first, because the title and the item builders depend on
        // mCurrentTime and mPrescriptions.
        readArguments(savedInstanceState);

        refreshDayTitle();

        attachAdapter();
    }

    private void attachAdapter() {
        mListableItems = getListableItems();
        if (mListableItems != null) {
            // Sorts in place by happened-at time, earliest first, before the adapter receives the
            // list, so list positions line up with indexes into mListableItems.
            Collections.sort(mListableItems, mTimestampComparator);
            mListView.setAdapter(new ListableAdapter(getActivity(), mListableItems));
        }
    }

    @OnItemClick(R.id.day_item_list)
    void onItemClicked(int position) {
        // The position is used directly as an index into mListableItems, which relies on the
        // adapter showing that same sorted list.
        IListable itemClicked = mListableItems.get(position);
        Intent intentToStart = ListablePresenterFactory.getIntentToStart(getActivity(), itemClicked);

        // A null intent means the presenter factory has no screen for this item. Only planned
        // doses then get a message; other item types do nothing.
        if (intentToStart != null) {
            startActivity(intentToStart);
        } else if (itemClicked instanceof PlannedDose) { // Not a normal logged item, might be a 'pending prescription' that doesn't exist anymore
            ToastUtils.showMessage(getActivity(), R.string.listable_prescription_doesnt_exist, ToastUtils.ToastStyle.INFO);
        }
    }

    protected DateTime getDayDateTime() {
        return mCurrentTime;
    }

    /**
     * Shows the day title as weekday name and day of month
     */
    private void refreshDayTitle() {
        if (mCurrentTime != null)
            mDayTitle.setText(mCurrentTime.toString("EEEE, dd"));
    }

    @OnClick(R.id.day_left_arrow)
    void onPreviousDayClicked() {
        // mCurrentTime is not changed here. The date one day back is posted, and this fragment's
        // day changes only when a DatePrescriptions event arrives.
        EventBus.getDefault().post(new DayArrowClick(mCurrentTime.minusDays(1)));
    }

    @OnClick(R.id.day_right_arrow)
    void onNextDayClicked() {
        EventBus.getDefault().post(new DayArrowClick(mCurrentTime.plusDays(1)));
    }

    protected void readArguments(Bundle savedInstanceState) {
        // After a restore the item list and the day are read. mPrescriptions stays null, since the
        // restored list is used.
        if (savedInstanceState == null) {
            if (getArguments().containsKey("extra_timestamp")) {
                // withMillis on now keeps the default time zone and sets the instant to the stored
                // timestamp.
                mCurrentTime = DateTime.now().withMillis(getArguments().getLong("extra_timestamp"));
            }
            if (getArguments().containsKey("extra_prescription_list")) {
                mPrescriptions = getArguments().getParcelableArrayList("extra_prescription_list");
            }
        } else {
            mListableItems = savedInstanceState.getParcelableArrayList("extra_listable_items");
            if (getArguments().containsKey("extra_timestamp")) {
                mCurrentTime = DateTime.now().withMillis(getArguments().getLong("extra_timestamp"));
            }
        }
    }


    /**
     * Saved or cached items come first. Otherwise the day is compared with now: the same calendar
     * day uses the today builder, a later instant the future builder, and anything earlier the
     * past builder. With now at 15:00 on the 10th, the 10th is today, the 11th is future and the
     * 9th is past. mCurrentTime must be set whenever the list has to be built.
     */
    protected List<IListable> getListableItems() {
        return  mListableItems != null ? mListableItems :
                mCurrentTime.withTimeAtStartOfDay().isEqual(DateTime.now().withTimeAtStartOfDay()) ? createTodaysListable() :
                mCurrentTime.isAfter(DateTime.now()) ? createFutureListable() : createPastListable();
    }

    private ArrayList<IListable> createTodaysListable() {

        ArrayList<IListable> todayListableItems = new ArrayList<>();

        // The window runs from midnight to 23:59:59.999 of today's date, and the queries include
        // both ends.
        long todayStartOfDay = DateTime.now().withTimeAtStartOfDay().getMillis();
        long todayEndOfDay = DateTime.now().withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(59).withMillisOfSecond(999).getMillis();


        // Stored planned doses are fetched including taken ones, because a taken dose must still
        // suppress its generated duplicate.
        List<PlannedDose> plannedDoses = fetchAllPlannedDoses(todayStartOfDay, todayEndOfDay);
        List<OALog> todayLogs = fetchLogs(todayStartOfDay, todayEndOfDay);

        if (mPrescriptions != null) {
            for (int i = 0; i < mPrescriptions.size(); i++) {

                Prescription currentPrescription = mPrescriptions.get(i);
                String medication = currentPrescription.getMedication();
                // Instances start no earlier than the prescription's own timestamp, so a
                // prescription created at 10:00 today yields no instances before 10:00.
                Set<Long> dayInstances = currentPrescription.getInstancesForPeriod(Math.max(todayStartOfDay, currentPrescription.getTimestamp()), todayEndOfDay);

                Iterator<Long> instancesIterator = dayInstances.iterator();
                while(instancesIterator.hasNext()){
                    DateTime instanceDateTime = DateTime.now().withMillis(instancesIterator.next());
                    // A schedule instance becomes a new PlannedDose only if no stored planned dose
                    // and no log of the same medication, compared case-insensitively, lies within
                    // the matching window around that time.
                    if (!isDateTimePresentInPlannedDosesList(medication, plannedDoses, instanceDateTime) &&
                            !isDateTimePresentInLogList(currentPrescription, todayLogs, instanceDateTime)) {
                            todayListableItems.add(new PlannedDose(instanceDateTime.getMillis(), currentPrescription));
                    }
                }
            }
        }

        // Taken doses are dropped only after matching, so they still hide their instances but are
        // not listed themselves; logs are added in full.
        removeTakenPlannedDoses(plannedDoses);
        todayListableItems.addAll(plannedDoses);
        todayListableItems.addAll(todayLogs);

        return todayListableItems;
    }

    /*
    Checks whether there is a Log in "haystack" that is in a nearby time to the date/time in "needle"
     */
    private boolean isDateTimePresentInLogList(Prescription prescription, List<OALog> haystack, DateTime needle) {

        // Null input or an empty log list means no match.
        if ((haystack == null) || (prescription == null) || haystack.isEmpty()) return false;

        String medication = prescription.getMedication();
        int logSize = haystack.size();
        for (int i = 0; i < logSize; i++) {
            if (!TextUtils.isEmpty(haystack.get(i).getMedication()) && haystack.get(i).getMedication().equalsIgnoreCase(medication)) {
                // Here the instance time is the centre of the window, and the log's time is tested
                // against it.
                if (isEqualOrNearDate(needle, new DateTime(haystack.get(i).getHappenedAt()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDateTimePresentInPlannedDosesList(String currentPrescriptionMedication, List<PlannedDose> haystack, DateTime needle) {

        // haystack must not be null; the database query result is passed in.
        if (!haystack.isEmpty()) {
            int pendingPrescriptionSize = haystack.size();
            for (int i = 0; i < pendingPrescriptionSize; i++) {
                // Unlike the log check, the stored dose's time is the centre of the window and the
                // instance is tested against it. The stored dose's medication must be non-null.
                if ((haystack.get(i).getMedication().equalsIgnoreCase(currentPrescriptionMedication)) && (isEqualOrNearDate(haystack.get(i).getDateTime(), needle))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean isEqualOrNearDate(DateTime date, DateTime applicantDate) {
        // True when applicantDate lies between the backwards and forwards matching times that
        // OALogUtils derives from date, both ends included. Either date being null gives false.
        return date != null && applicantDate != null && !applicantDate.isBefore(OALogUtils.getBackwardsMatchingDoseTime(date.getMillis())) &&
                !applicantDate.isAfter(OALogUtils.getForwardMatchingDoseTime(date.getMillis()));
    }

    private void removeTakenPlannedDoses(List<PlannedDose> plannedDoseList) {

        if ((plannedDoseList != null) && (!plannedDoseList.isEmpty())) {

            // An explicit iterator lets items be removed during the loop without a
            // ConcurrentModificationException; the caller's list is changed in place.
            Iterator<PlannedDose> it = plannedDoseList.iterator();

            while(it.hasNext())
            {
                if (it.next().getTaken())
                    it.remove();
            }
        }
    }

    /**
     * Creates a pending prescription for every reminder time of each prescription on the current day
     * @return -The list of pending prescriptions (empty if there are no prescriptions)
     */
    private ArrayList<IListable> createFutureListable() {
        ArrayList<IListable> futurePendingPrescriptions = new ArrayList<>();

        if (mPrescriptions != null) {

            for (int i=0; i< mPrescriptions.size(); i++) {
                Prescription prescription = mPrescriptions.get(i);

                // Adds one pending item per daily reminder, at weekdaysHour[j]:weekdaysMinute[j]
                // on the shown day, keeping seconds and millis from mCurrentTime. Both arrays need
                // at least getTimesPerDay entries. With two times per day, hours {8, 20} and
                // minutes {0, 30}, the items fall at 08:00 and 20:30.
                for (int j=0; j<prescription.getReminder().getTimesPerDay(); j++) {
                    futurePendingPrescriptions.add(new PendingPrescription(getActivity(), prescription,
                                    mCurrentTime.withHourOfDay(
                                            prescription.getReminder().getWeekdaysHour()[j]).
                                    withMinuteOfHour(prescription.getReminder().getWeekdaysMinute()[j]).getMillis()));
                }
            }
        }
        return futurePendingPrescriptions;
    }

    /**
     * Obtains the not taken planned doses and the logs of the current day
     * @return -The list of items (empty if there is no current day)
     */
    private ArrayList<IListable> createPastListable() {

        ArrayList<IListable> listableList = new ArrayList<>();

        if (getDayDateTime() != null) {
            // The window starts at mCurrentTime itself rather than at the start of the day, and
            // ends at 23:59:59.999 of that date. Only untaken stored doses are listed;
            // prescriptions are not expanded for past days.
            long dtStart = getDayDateTime().getMillis();
            long dtEnd = getDayDateTime().withHourOfDay(23)
                    .withMinuteOfHour(59)
                    .withSecondOfMinute(59).withMillisOfSecond(999).getMillis();


            listableList.addAll(fetchNotTakenPlannedDoses(dtStart, dtEnd));
            listableList.addAll(fetchLogs(dtStart, dtEnd));

        }

        return listableList;
    }

    /*
      Goes to the db and retrieves the OALogs of a timeframe defined by two timestamps
     */
    private List<OALog> fetchLogs(long dtStart, long dtEnd) {

        // Logs deleted locally and ambiental logs are excluded; between includes both ends.
        return OAGreenDao.getDaoSession(getActivity()).getOALogDao()
                .queryBuilder().where(
                        OALogDao.Properties.IsDeletedLocally.eq(false),
                        OALogDao.Properties.HappenedAt.between(dtStart, dtEnd),
                        OALogDao.Properties.Type.notEq(ILoggableItem.LOGGABLE_TYPE.AMBIENTAL_LOG)).build().list();
    }

    /*
      Goes to the db and retrieves all the PlannedDoses of a timeframe defined by two timestamps
     */
    private List<PlannedDose> fetchAllPlannedDoses(long dtStart, long dtEnd) {

        return OAGreenDao.getDaoSession(getActivity()).getPlannedDoseDao()
                .queryBuilder().where(
                        PlannedDoseDao.Properties.HappenedAt.between(dtStart, dtEnd)).build().list();
    }


    /*
      Goes to the db and retrieves the not taken PlannedDoses of a timeframe defined by two timestamps
     */
    private List<PlannedDose> fetchNotTakenPlannedDoses(long dtStart, long dtEnd) {

        return OAGreenDao.getDaoSession(getActivity()).getPlannedDoseDao()
                .queryBuilder().where(
                        PlannedDoseDao.Properties.Taken.eq(false),
                        PlannedDoseDao.Properties.HappenedAt.between(dtStart, dtEnd)).build().list();


    }

    /*
    * EVENTS
    * ------
    *
    */


    public void onEventMainThread(DatePrescriptions datePrescriptions) {
        // Writes the new day and prescriptions into the arguments so readArguments picks them up
        // and they survive recreation.
        getArguments().putParcelableArrayList("extra_prescription_list", datePrescriptions.prescriptionList);
        getArguments().putLong("extra_timestamp",datePrescriptions.timestamp);
        refreshData();
    }

    public void onEventMainThread(HorizontalFlingGestureListener.DiarySwipe diarySwipe) {
        // A right swipe moves forward a day, a left swipe moves back, and a down swipe closes the
        // view; any other swipe is ignored.
        if (diarySwipe.isRightSwipe()) {
            onNextDayClicked();
        } else if (diarySwipe.isLeftSwipe()) {
            onPreviousDayClicked();
        } else if (diarySwipe.isDownSwipe()) {
            removeSelf();
        }
    }

    public void onEventMainThread(final AbstractAddEditSynchronizableRequest.FatalHttpResponse error) {
        ToastUtils.showMessage(getActivity(), R.string.fatal_error, ToastUtils.ToastStyle.ALERT, R.string.contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail subject carries the failed request's error code and timestamp.
                Utils.sendEmail(getActivity(), "feedback@app.example", getString(R.string.error_subject) + " " + error.errorCode + " " + error.timestamp);
            }
        });
    }

    protected void removeSelf() {
        // Closing is left to whichever component handles RemoveDayViewEvent; the fragment does not
        // remove itself.
        EventBus.getDefault().post(new CalendarFragmentHolder.RemoveDayViewEvent());
    }

    public void onEventMainThread(EditDoseActivity.PendingPrescriptionsUpdateEvent event) {
        refreshData();
    }

    private void refreshData() {
        // Clearing the cache forces getListableItems to rebuild, and the null bundle makes
        // readArguments read from the arguments.
        mListableItems = null;
        initViews(null);
    }


    /*
    COMPARATOR
    ----------
     */
    private final static Comparator<IListable> mTimestampComparator
            = new Comparator<IListable>() {

        @Override
        public int compare(final IListable e1, final IListable e2) {
            // Compares with < and > instead of subtracting, so large timestamps cannot overflow.
            // Equal times give 0, and Collections.sort, being stable, keeps their order.
            return e1.getHappenedAt() > e2.getHappenedAt() ? 1 : (e1.getHappenedAt() < e2.getHappenedAt() ? -1 : 0);
        }
    };

    /*
    BEAN
    ----
     */
    static class DatePrescriptions {
        /**
         * Payload for a day change: the new day's timestamp and its prescriptions, both copied
         * into the arguments on arrival.
         */
        long timestamp;
        ArrayList<Prescription> prescriptionList;

        public DatePrescriptions(long time, ArrayList<Prescription> prescriptionList) {
            this.prescriptionList = prescriptionList;
            this.timestamp = time;
        }
    }

    static class DayArrowClick {
        /**
         * The requested day, one day before or after the shown one.
         */
        DateTime newDateTime;

        public DayArrowClick(DateTime newDateTime) {
            this.newDateTime = newDateTime;
        }
    }
}
