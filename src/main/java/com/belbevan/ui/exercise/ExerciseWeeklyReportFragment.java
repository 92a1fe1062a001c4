package com.belbevan.ui.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.ui.medication.WeekdaysSelectorDialogFragment;
import com.belbevan.utils.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class ExerciseWeeklyReportFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SparseArray<ExerciseWeeklyReportFragment.DailyExerciseReport>>, TextViewUtils.IClickableSpanContainer {

    @Bind(R.id.form_main_text) TextView mPhrase;

    /**
     * Maps a day-of-week number (1 = Monday through 7 = Sunday) to that day's report. It stays
     * empty until a load finishes and is kept across configuration changes because the instance is
     * retained.
     */
    SparseArray<DailyExerciseReport> mDailyExerciseReportSparseArray;
    /**
     * UTC start of the Monday that opens the reported week; the loader window runs seven days from
     * here.
     */
    DateTime mReferenceDate;
    /**
     * Day-of-week numbers counted as exercise days. It is null until getNumberOfDays builds it or
     * the picker result sets it, and saveReport needs it non-null.
     */
    List<Integer> mDaysOfWeekActive;

    public ExerciseWeeklyReportFragment() {
        mDailyExerciseReportSparseArray = new SparseArray<DailyExerciseReport>();
    }

    /**
     * Returns a fragment with an empty argument bundle, retained across configuration changes so
     * the loaded array survives and onActivityCreated can redraw without querying again.
     */
    public static ExerciseWeeklyReportFragment newInstance(List<DateTimeConstants> activeDays) {
        ExerciseWeeklyReportFragment exerciseWeeklyReportFragment = new ExerciseWeeklyReportFragment();
        Bundle args = new Bundle();
        exerciseWeeklyReportFragment.setArguments(args);
        exerciseWeeklyReportFragment.setRetainInstance(true);
        return exerciseWeeklyReportFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_cardview_main);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setInitialDate();
        // An empty array means no load has finished for this instance, so the query runs; a
        // retained instance that already has data only rebuilds the phrase.
        if(mDailyExerciseReportSparseArray.size() == 0)
            startLoader();
        else
            fillText();
    }


    @Override
    public void onPause() {
        super.onPause();
        TextViewUtils.clearTextLineCache();
    }

    /**
     * Example: on a Wednesday the latest Sunday is three days back, and the reference is the
     * Monday six days before that. On a Sunday the reference is the Monday of the current week, so
     * today is included.
     */
    private void setInitialDate() {
        //we need to find the last Sunday at start of day
        mReferenceDate = findLastSundayAtStartOfDayUTC().minusDays(6);

    }

    /**
     * Walks back from today in UTC until Joda reports day 7 (Sunday). Any seven consecutive days
     * contain a Sunday, so the loop returns by i = 6 and the trailing return is not reached.
     */
    private DateTime findLastSundayAtStartOfDayUTC() {
        LocalDate today = LocalDate.now(DateTimeZone.UTC);
        LocalDate localDate = today;
        for(int i = 0; i <= 7; i++ ){
            localDate = today.minusDays(i);
            if(localDate.getDayOfWeek() == 7){
               return  localDate.toDateTimeAtStartOfDay(DateTimeZone.UTC);
            }
        }
        return  localDate.toDateTimeAtStartOfDay(DateTimeZone.UTC);
    }

    /**********************************
     * LOADER MANAGER METHODS
     ***********************************/

    private void startLoader() {
        // restartLoader discards any earlier loader with id 1, so each call runs a new query using
        // the current mReferenceDate.
        getActivity().getSupportLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public Loader<SparseArray<DailyExerciseReport>> onCreateLoader(int id, Bundle args) {
        // Only id 1 is served, and the loader captures the reference date when it is created.
        return (id == 1) ? new DailyExerciseReportLoader(getActivity(), mReferenceDate) : null;
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<DailyExerciseReport>> loader, SparseArray<DailyExerciseReport> dailyExerciseReportSparseArray) {
        this.mDailyExerciseReportSparseArray = dailyExerciseReportSparseArray;
        fillText();
    }

    private void fillText() {
        TextViewUtils.setTextViewHTML(mPhrase, createPhrase(), this);
    }

    private String createPhrase(){
        String unformattedString = getString(R.string.exercise_week_report_editable);
        return String.format(unformattedString, getNumberOfDays());

    }

    private CharSequence getNumberOfDays() {
        // With no data yet the phrase shows 0, and mDaysOfWeekActive is left untouched.
        if(mDailyExerciseReportSparseArray == null || mDailyExerciseReportSparseArray.size() == 0)
            return "0";
        // Built only on the first call that has data. Later loads leave it unchanged, and after
        // that it changes only through the picker result.
        if(mDaysOfWeekActive == null){
            mDaysOfWeekActive = new ArrayList<Integer>();
            for(int i = 1; i<=mDailyExerciseReportSparseArray.size(); ++i){
                // Keys 1 to size match the seven day-of-week keys the loader fills, and each day
                // with at least one log adds its day number.
                if(mDailyExerciseReportSparseArray.get(i).hasReports){
                    mDaysOfWeekActive.add(mDailyExerciseReportSparseArray.get(i).timeAtStartOfDay.getDayOfWeek());
                }
            }
        }
        return String.valueOf(mDaysOfWeekActive.size());
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<DailyExerciseReport>> loader) {

    }

    @Override
    public boolean isHintSpan(String url) {
        return false;
    }

    @Override
    public boolean onSpanClicked(String url) {
        boolean handled = false;
        if(!TextUtils.isEmpty(url) && url.equals("oa://quantity")){
            WeekdaysSelectorDialogFragment weekdaysFragment = WeekdaysSelectorDialogFragment.newInstanceForWeekReport(mDaysOfWeekActive, mReferenceDate);
            weekdaysFragment.show(getFragmentManager(), "weekdays_picker_tag");
            handled = true;
        }
        return handled;
    }

    /**
     * Receives the picker's result. The list set here is what saveReport reads later, so the
     * phrase and the saved days stay in step.
     */
    public void onEventMainThread(WeekdaysSelectorDialogFragment.WeekdaysSelectorResult weekdaysSelectorResult){
        mDaysOfWeekActive = weekdaysSelectorResult.activeDaysResult;
        fillText();
    }

    /**
     * Precondition: the loaded array and mDaysOfWeekActive both exist. For each of the seven days,
     * a chosen day that already has logs is left alone, and a chosen day without logs gets a
     * default log. For a day that was not chosen, all its exercise logs not deleted locally are
     * queued for deletion. Example: loaded Mon and Wed, chosen Wed and Fri, gives deletes for
     * Monday's logs and one insert for Friday.
     */
    public void saveReport() {
        OALogDao oaLogDao = OAGreenDao.getDaoSession(getActivity()).getOALogDao();
        List<OALog> listToInsert = new ArrayList<OALog>();
        List<OALog> listToDelete = new ArrayList<OALog>();
        for(int i = 1; i <= mDailyExerciseReportSparseArray.size(); ++i){
            DailyExerciseReport dailyExerciseReport = mDailyExerciseReportSparseArray.get(i);
            if(mDaysOfWeekActive.contains(dailyExerciseReport.timeAtStartOfDay.getDayOfWeek())){
                if(dailyExerciseReport.hasReports) continue;
                listToInsert.add(createDefaultExerciseLog(dailyExerciseReport));
            }
            else{
                // The day window is from the start of the day up to the next start of day, the
                // same bucketing the loader uses.
                DateTime timeEnd = dailyExerciseReport.timeAtStartOfDay.plusDays(1);
                listToDelete.addAll(oaLogDao.queryBuilder()
                        .where(OALogDao.Properties.Type.eq(ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG),
                                OALogDao.Properties.IsDeletedLocally.eq(false),
                                OALogDao.Properties.HappenedAt.ge(dailyExerciseReport.timeAtStartOfDay.getMillis()),
                                OALogDao.Properties.HappenedAt.lt(timeEnd.getMillis())
                        )
                        .build().forCurrentThread().list());
            }
        }

        //now remove the ones to delete
        for(OALog logToDelete : listToDelete){
            // Requests are executed with no listener, so their results are not observed here; all
            // deletes are issued before any insert.
            getSpiceManager().execute(LogRequestFactory.deleteRequestForLog(logToDelete), null);
        }
        //now insert the new ones
        for(OALog logToAdd : listToInsert){
            getSpiceManager().execute(LogRequestFactory.addEditRequestForLog(logToAdd), null);
        }

    }

    /**
     * The default entry is 30 minutes at the start of that UTC day, which keeps it inside the day
     * window used by the loader and by saveReport.
     */
    private OALog createDefaultExerciseLog(DailyExerciseReport dailyExerciseReport) {
        OALog logToReturn = new OALog();
        logToReturn.setType(ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG);
        logToReturn.setHappenedAt(dailyExerciseReport.timeAtStartOfDay.getMillis());
        logToReturn.setAmount("30");
        logToReturn.setUnits("minutes");
        return logToReturn;
    }


    /**
     * Background query for one week. A new instance is made on each restart, so the reference date
     * is fixed for the loader's lifetime.
     */
    static class DailyExerciseReportLoader extends AsyncTaskLoader<SparseArray<DailyExerciseReport>> {
        private final DateTime mReferenceDate;
        SparseArray<DailyExerciseReport> mDailyExerciseReportSparseArray;

        public DailyExerciseReportLoader(Context context, DateTime referenceDate) {
            super(context);
            this.mReferenceDate = referenceDate;
        }

        @Override
        public SparseArray<DailyExerciseReport> loadInBackground() {
            DateTime timeEnd = this.mReferenceDate.plusDays(7); //that's a week
            // The array is rebuilt on each load, so all seven keys exist before logs are sorted
            // into them.
            createEmptySparseArray(this.mReferenceDate, timeEnd);
            OALogDao oaLogDao = OAGreenDao.getDaoSession(getContext()).getOALogDao();
            List<OALog> lastWeekExerciseReports = oaLogDao.queryBuilder()
                    .where(OALogDao.Properties.Type.eq(ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG),
                            OALogDao.Properties.IsDeletedLocally.eq(false),
                            OALogDao.Properties.HappenedAt.ge(mReferenceDate.getMillis()),
                            OALogDao.Properties.HappenedAt.lt(timeEnd.getMillis()))
                    .build().forCurrentThread().list();
            // Every log comes from the seven days starting at the reference, and that span covers
            // each day of the week once, so get(dayOfWeek) always finds an entry.
            for(OALog exerciseLog : lastWeekExerciseReports){
                // days are keyed in UTC, like the reference date
                DateTime currentDateTime = new DateTime(exerciseLog.getHappenedAt(), DateTimeZone.UTC);
                int dayOfWeek = currentDateTime.getDayOfWeek();
                // addExerciseReport re-checks type and day, and a log failing either check throws,
                // which ends this load.
                mDailyExerciseReportSparseArray.get(dayOfWeek).addExerciseReport(exerciseLog, currentDateTime);
            }
            return mDailyExerciseReportSparseArray;
        }

        private void createEmptySparseArray(DateTime timeStart, DateTime timeEnd) {
            // Equal start and end pass this check and yield an empty array.
            if(timeEnd.isBefore(timeStart)){
                throw new IllegalArgumentException("timeStart mus be before timeEnd");
            }
            mDailyExerciseReportSparseArray = new SparseArray<DailyExerciseReport>();
            DateTime currentDateTime = timeStart;
            while(currentDateTime.isBefore(timeEnd)) {
                // Example: start Monday and end the next Monday gives keys 1 through 7; a span
                // longer than seven days would overwrite earlier entries that share a key.
                mDailyExerciseReportSparseArray.put(currentDateTime.getDayOfWeek(), new DailyExerciseReport(currentDateTime));
                currentDateTime = currentDateTime.plusDays(1);
            }
        }

        @Override
        protected void onStartLoading() {
            // Every start forces a new query instead of delivering the previous result.
            forceLoad();
        }
    }

    /**
     * One UTC day's exercise logs; hasReports turns true with the first added log.
     */
    static class DailyExerciseReport {
        public boolean hasReports = false;
        public DateTime timeAtStartOfDay;
        public List<OALog> exerciseReportList = new ArrayList<OALog>();

        public DailyExerciseReport(DateTime time) {
            if(time == null)
                throw new IllegalArgumentException("time can't be null");
            // The day start, taken in the zone of the given time, is what addExerciseReport
            // compares against.
            timeAtStartOfDay = time.withTimeAtStartOfDay();
        }

        public void addExerciseReport(OALog oaLog, DateTime currentDateTime) {

            // getType is compared with the string form of the enum value.
            if(oaLog == null || !oaLog.getType().equals(ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG.toString())){
                throw new IllegalArgumentException("Must be exercise log report");
            }
            // A log from another day is rejected rather than filed under the wrong key.
            if(!currentDateTime.withTimeAtStartOfDay().isEqual(timeAtStartOfDay))
                throw new IllegalArgumentException("Must belong to the same day");
            // ArrayList.add returns true, so any successful add marks the day as having reports.
            hasReports = exerciseReportList.add(oaLog);
        }
    }
}
