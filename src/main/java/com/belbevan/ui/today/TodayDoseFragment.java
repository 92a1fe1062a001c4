/*
 * Drives the "next dose" box on the today screen. loadData restarts loader 11, whose
 * NextDoseLoader reads dose prescriptions and planned doses off the main thread and builds a
 * NextDosePresenter. onLoadFinished keeps that presenter, posts or clears a sticky NextDoseData on
 * the default EventBus, and sets the summary, title and right box from it. Taps on either side
 * container reach onClick, which switches on the presenter type to show a toast or open a dose
 * editor. The presenter field is the state shared between loading and tapping, so a tap before the
 * first result does nothing.
 */
package com.belbevan.ui.today;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.belbevan.OAApplication;
import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.planned_dose.AdherenceManager;
import com.belbevan.model.planned_dose.PlannedDoseManager;
import com.belbevan.ui.dose.EditDoseActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

/**
 * The fragment is its own loader callback, so getLoaderManager hands loader 11's results straight
 * back to onLoadFinished here.
 */
public class TodayDoseFragment extends BaseTodayBoxFragment implements LoaderManager.LoaderCallbacks<TodayDoseFragment.NextDosePresenter> {

    private static final String TAG = TodayDoseFragment.class.getSimpleName();
    /**
     * Last presenter from the loader; null until a load finishes, and a later null result leaves
     * the old one in place.
     */
    private NextDosePresenter mNextDosePresenter;

    public static TodayDoseFragment newInstance() {
        return new TodayDoseFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCustomOnClickListeners();
    }

    @Override
    protected int getBoxImageResource() {
        return R.drawable.ic_dose_circle_pressed;
    }


    @Override
    protected int getTextColor() {
        return R.color.dose_pressed;
    }

    @Override
    protected int getBoxBackgroundColor() {
        return R.color.dose;
    }

    private void setCustomOnClickListeners() {
        // The outer box stops taking pressed state from its children while each side container
        // still does, so press feedback shows only on the side that was touched.
        getMainContainer().setAddStatesFromChildren(false);
        getRightBoxContainer().setAddStatesFromChildren(true);
        getLeftBoxContainer().setAddStatesFromChildren(true);
    }

    @OnClick({R.id.today_box_right_container, R.id.today_box_left_container})
    void onBoxClicked() {
        onClick();
    }

    @Override
    protected void loadData() {
        // restartLoader drops any existing loader with this id and its result, so every reload
        // queries the database again.
        getLoaderManager().restartLoader(11, null, this);
    }

    @Override
    protected int getBoxId() {
        return R.id.today_dose_box;
    }

    @Override
    protected boolean eventForcesReload(String event) {
        // Only these three event names force a reload; event must be non-null because equals is
        // called on it.
        return event.equals("logs_updated") || event.equals("medications_updated") || event.equals("planned_doses_updated");
    }

    @Override
    protected int getBoxTitle() {
        return R.string.today_next_dose_title;
    }

    @Override
    protected void onClick() {
        // Logged before the null check, so taps count even when no data has loaded yet.
        logAnalyticsEvent("Dose box", "Action");
        if(mNextDosePresenter != null){
            Intent intentToStart = null;
                // EMPTY leaves intentToStart null and shows an alert toast with an "add" action,
                // while ASNEEDED and SCHEDULED both open the dose editor.
                switch (mNextDosePresenter.type){
                    case EMPTY:
                        ToastUtils.showMessage(getActivity(), R.string.warn_add_medication, ToastUtils.ToastStyle.ALERT, R.string.add,
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toast action can run after the fragment has detached, when
                                // getActivity returns null and no activity can be started.
                                if(getActivity() != null){
                                    startActivity(new Intent(getActivity(), EditDosePrescriptionActivity.class));
                                }
                            }
                        });
                        break;
                    case ASNEEDED:
                    case SCHEDULED:
                        intentToStart = createIntentForNextDose();
                }
            if(intentToStart != null){
                startActivity(intentToStart);
            }
            }
        }

    /**
     * Uses the intent built by the next dose data when there is one, otherwise a plain
     * EditDoseActivity intent; both get the same origin_today extra.
     */
    private Intent createIntentForNextDose() {
        Intent preselectedDoseIntent;
        if(mNextDosePresenter.nextDoseData != null){
            preselectedDoseIntent = mNextDosePresenter.nextDoseData.createIntentForNextDose(getActivity());
        } else {
            preselectedDoseIntent = new Intent(getActivity(), EditDoseActivity.class);
        }
        preselectedDoseIntent.putExtra("origin_today", true);
        return preselectedDoseIntent;
    }

    @Override
        public Loader<NextDosePresenter> onCreateLoader(int i, Bundle bundle) {
            return new NextDoseLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<NextDosePresenter> loader,NextDosePresenter nextDosePresenter) {
            // Sticky posting lets subscribers that register later still get the current next dose;
            // when there is none, the stale sticky event is removed so nobody sees an outdated
            // dose.
            if(nextDosePresenter != null) {
                mNextDosePresenter = nextDosePresenter;
                if(mNextDosePresenter.nextDoseData != null){
                    EventBus.getDefault().postSticky(mNextDosePresenter.nextDoseData);
                } else {
                    EventBus.getDefault().removeStickyEvent(NextDoseData.class);
                }
                onNextDosePresenterReceived();
            } else {
                // A null result clears the sticky event but keeps the old presenter and the box as
                // they were.
                EventBus.getDefault().removeStickyEvent(NextDoseData.class);
            }
        }

        @Override
        public void onLoaderReset(Loader<NextDosePresenter> loader) {
        }

    private void onNextDosePresenterReceived() {
        setSummary(mNextDosePresenter.getSummary(getActivity()));
        setTitle(mNextDosePresenter.type.getTitleResId());
        styleRightBox(mNextDosePresenter);
    }

    private void styleRightBox(NextDosePresenter nextDosePresenter) {
        // The right box appears for SCHEDULED with at least one planned dose, or for ASNEEDED once
        // something was taken today.
        if (nextDosePresenter.shouldShowRightBox()) {
            showRightBox();
            if(nextDosePresenter.shouldShowRightMainText()){
                getRightMainText().setVisibility(View.VISIBLE);
                getRightMainText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
                getRightMainText().setTextColor(getResources().getColor(getTextColor()));
                // Exactly one planned dose picks the singular string, and any other count uses the
                // plural string with that count formatted in.
                setRightMainText(String.format(getString((nextDosePresenter.totalPlannedToday == 1) ?
                        R.string.today_dose_right_text_singular :
                        R.string.today_dose_right_text), nextDosePresenter.totalPlannedToday)
                );
            } else {
                getRightMainText().setVisibility(View.GONE);
            }
            // The previous tick row or bottom text is removed first; otherwise each reload would
            // add one more below the main text.
            cleanRightBoxTakenLayout();
            // Ticks are used for up to four planned doses when taken does not exceed planned; for
            // example, 3 planned and 5 taken falls through to the text showing 5.
            if (nextDosePresenter.showDoseCheckboxLayout()) {
                    showRightCheckboxLayout(nextDosePresenter);
            } else {
                showRightExceedingAdherenceLayout(nextDosePresenter);
            }
        } else {
            hideRightBox();
        }
    }

    private void showRightExceedingAdherenceLayout(NextDosePresenter nextDosePresenter) {
        if(getView() != null){
            TextView rightBottomText = (TextView) getView().findViewById(R.id.today_dose_right_bottom_text);
            // A null lookup means no bottom text is in the view yet, so one is inflated without
            // attaching and added only after its text is set.
            boolean isLayoutAdded = rightBottomText == null;
            if(isLayoutAdded){
                rightBottomText = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_today_dose_bottom_text, getRightBoxContainer(), false);
            }
            rightBottomText.setText((String.format(getString(R.string.today_dose_right_bottom_text), nextDosePresenter.totalTakenToday)));
            if(isLayoutAdded){
                getRightBoxContainer().addView(rightBottomText);
            }
        }
    }

    private void showRightCheckboxLayout(NextDosePresenter nextDosePresenter) {
        // A new horizontal row is built on every call, which relies on cleanRightBoxTakenLayout
        // having removed the previous one.
        LinearLayout tickLayout = new LinearLayout(getActivity());
        tickLayout.setOrientation(LinearLayout.HORIZONTAL);
        tickLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tickLayout.setId(R.id.today_dose_tick_container);
        // Context.getDrawable exists only from API 21, so older versions go through Resources.
        Drawable divider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getActivity().getDrawable(R.drawable.today_dose_tick_divider) :
                getResources().getDrawable(R.drawable.today_dose_tick_divider);
        tickLayout.setDividerDrawable(divider);

        // Counts down from the taken total, so the first totalTakenToday ticks show taken and the
        // rest not taken; for example, 4 planned and 1 taken gives one taken tick and three
        // not-taken ticks.
        long dosesNotTakenCounter = nextDosePresenter.totalTakenToday;
        for (int i = 0; i < nextDosePresenter.totalPlannedToday; i++) {
            ImageView tick = new ImageView(getActivity());
            tick.setImageResource((dosesNotTakenCounter-- > 0) ?
                    R.drawable.dose_taken :
                    R.drawable.dose_not_taken);

            // Each tick gets weight 1/planned, so 4 planned gives 0.25 each; this path is only
            // reached with at least one planned dose, so the division never sees zero.
            tickLayout.addView(tick, new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f / nextDosePresenter.totalPlannedToday));
        }
        getRightBoxContainer().addView(tickLayout, new LinearLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT), (ViewGroup.LayoutParams.WRAP_CONTENT)));
    }

    private void cleanRightBoxTakenLayout() {
        // Child 0 is always kept, and only the single extra child at index 1 is removed.
        if(getRightBoxContainer().getChildCount() > 1){
            getRightBoxContainer().removeViewAt(1);
        }
    }

    /**
     * Static, so it holds no fragment reference; getContext returns the application context that
     * the Loader keeps.
     */
    private static class NextDoseLoader extends AsyncTaskLoader<NextDosePresenter> {

        public NextDoseLoader(Context context) {
            super(context);
        }

        /**
         * No dose prescriptions gives EMPTY; all as-needed gives ASNEEDED; otherwise SCHEDULED
         * with the next dose and today's planned count. Both non-empty types also get today's
         * taken count.
         */
        @Override
        public NextDosePresenter loadInBackground() {
            NextDosePresenter presenter;
            List<Prescription> prescriptions = loadDosePrescriptions();
            if(prescriptions != null && !prescriptions.isEmpty()){
                boolean isAllDosesAsNeeded = true;
                for(int i = 0; i< prescriptions.size(); i++){
                    // One scheduled prescription turns the flag false; the loop still visits every
                    // entry.
                    isAllDosesAsNeeded &= prescriptions.get(i).isAsNeeded();
                }
                if(isAllDosesAsNeeded){
                    presenter = new NextDosePresenter(NextDosePresenter.TYPE.ASNEEDED);
                } else  {
                    PlannedDose nextPlannedDose = loadNextPlannedDose();
                    NextDoseData nextDoseData;
                    if(nextPlannedDose == null){
                        // With no future untaken planned dose stored, the next dose is computed
                        // from the prescription schedules instead.
                        nextDoseData = calculateNextDoseDataFromPrescriptions(prescriptions);
                    } else {
                        nextDoseData = new NextDoseData(nextPlannedDose.getPrescriptionId(getContext()), nextPlannedDose.getHappenedAt());
                    }
                    presenter = new NextDosePresenter(NextDosePresenter.TYPE.SCHEDULED, nextDoseData);
                    // If no planned doses are stored for today, today's instances are summed from
                    // the prescriptions, but only when a prescription changed after the last sync
                    // or the request class reports that current planned doses should exist.
                    long plannedDoseToday = countPlannedDosesToday();
                    if(plannedDoseToday == 0 && shouldCountInstancesFromPrescription(prescriptions) ) {
                        plannedDoseToday = countTodayInstancesFromPrescription(prescriptions);
                    }
                    presenter.totalPlannedToday = plannedDoseToday;
                }
                presenter.totalTakenToday = countTodayTakenDoses();

            } else {
                presenter = new NextDosePresenter(NextDosePresenter.TYPE.EMPTY);
            }
            return presenter;
        }

        private boolean shouldCountInstancesFromPrescription(List<Prescription> prescriptions) {
            return prescriptions != null && !prescriptions.isEmpty() && (prescriptionWasUpdatedOffline(prescriptions) ||
                    GetPlannedDosesRequest.contemporaryPlannedDosesShouldExist(getContext()));
        }

        private boolean prescriptionWasUpdatedOffline(List<Prescription> prescriptions) {
            // The sync time defaults to 0 when none was saved, so then any prescription with a
            // positive timestamp counts as changed.
            long lastPlannedDoseSync = OAPreferences.getPrefs(getContext()).getLong("planned_dose_last_sync_time", 0);
            boolean wasUpdatedOffline = false;
            for(int i = 0; i < prescriptions.size(); i++){
                if(prescriptions.get(i).getTimestamp() > lastPlannedDoseSync) {
                    wasUpdatedOffline = true;
                    break;
                }
            }
            return wasUpdatedOffline;
        }

        private int countTodayInstancesFromPrescription(List<Prescription> prescriptions) {
            int instancesCount = 0;
            if(prescriptions != null && !prescriptions.isEmpty()){
                for(int i = 0; i < prescriptions.size(); i++){
                    instancesCount += prescriptions.get(i).getTotalInstancesToday();
                }
            }
            return instancesCount;
        }

        /**
         * For each prescription, the next instance starts from the medication's last planned dose
         * up to now, or from now if it has none, and the earliest one wins; for example, instances
         * at 10:00 and 08:00 give the 08:00 prescription.
         */
        private NextDoseData calculateNextDoseDataFromPrescriptions(List<Prescription> prescriptions) {
            long nonFiredTimestamp = Long.MAX_VALUE;
            long nonFiredPrescriptionId = Long.MAX_VALUE;
            for(int i = 0; i< prescriptions.size(); i++){
                PlannedDose medicationLastDose = PlannedDoseManager.findLastPlannedDoseByMedication(
                        getContext(), prescriptions.get(i).getMedication(), true, DateTimeUtils.currentTimeMillis());
                Long instanceTimestamp = prescriptions.get(i).getNextInstanceAt(
                        (medicationLastDose == null) ?
                                DateTimeUtils.currentTimeMillis() :
                                medicationLastDose.getHappenedAt());
                if(instanceTimestamp != null && instanceTimestamp < nonFiredTimestamp){
                    nonFiredTimestamp = instanceTimestamp;
                    nonFiredPrescriptionId = prescriptions.get(i).getId();
                }
            }
            // The MAX_VALUE sentinels remain when no prescription returned a timestamp, so null is
            // returned and the summary falls back to the type's default text.
            return (nonFiredTimestamp == Long.MAX_VALUE || nonFiredPrescriptionId == Long.MAX_VALUE)? null :
                    new NextDoseData(nonFiredPrescriptionId, nonFiredTimestamp);
        }

        private long countPlannedDosesToday() {
            // Today's window runs from the start of the day to 23:59:59.999 in the default time
            // zone.
            return AdherenceManager.countPrescribedDoses(getContext(),
                    DateTime.now().withTimeAtStartOfDay().getMillis(),
                    DateTime.now().withTime(23, 59, 59, 999).getMillis());
        }

        private int countTodayTakenDoses() {
            return AdherenceManager.countTakenDoses(getContext(),
                    DateTime.now().withTimeAtStartOfDay().getMillis(),
                    DateTime.now().withTime(23, 59, 59, 999).getMillis());
        }

        private PlannedDose loadNextPlannedDose() {
            // Earliest untaken planned dose strictly after now; unique returns null when none
            // exists.
            return OAGreenDao.getDaoSession(getContext())
                    .getPlannedDoseDao().queryBuilder()
                    .where(PlannedDoseDao.Properties.Taken.eq(false),
                            PlannedDoseDao.Properties.HappenedAt.gt(DateTime.now().getMillis()))
                    .limit(1)
                    .orderAsc(PlannedDoseDao.Properties.HappenedAt)
                    .build()
                    .forCurrentThread().unique();
        }

        private List<Prescription> loadDosePrescriptions(){
            // Only prescriptions of type DOSE that are not deleted locally; forCurrentThread is
            // needed because greenDAO queries are bound to a thread and this runs on the loader's
            // thread.
            return OAGreenDao.getDaoSession(getContext()).getPrescriptionDao()
                    .queryBuilder().where(PrescriptionDao.Properties.IsDeletedLocally.eq(false),
                            PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE))
                    .build().forCurrentThread().list();
        }

        @Override
        protected void onStartLoading() {
            // Every start forces a fresh load, and no cached result is delivered first.
            forceLoad();
        }
    }

    /**
     * Fields are package-private and the counts are filled in by the loader after construction;
     * both counts default to 0.
     */
    static class NextDosePresenter {

        NextDoseData nextDoseData;
        long totalPlannedToday;
        long totalTakenToday;
        TYPE type;

        public NextDosePresenter(TYPE type){
            this(type, null);
        }

        public NextDosePresenter(TYPE type, NextDoseData nextDoseData) {
            this.type = type;
            this.nextDoseData = nextDoseData;
        }

        /**
         * A next-dose timestamp wins; otherwise ASNEEDED with something taken shows the
         * already-taken text; otherwise the type's default summary, which is empty for SCHEDULED.
         */
        public CharSequence getSummary(Context context) {
            return (nextDoseData != null && nextDoseData.timestamp != null) ?
                    createSummary(context, nextDoseData.timestamp) :
                    (type.equals(TYPE.ASNEEDED) && totalTakenToday > 0) ?
                    context.getString(R.string.today_asneeded_medications_summary_already_taken) :
                    type.getSummary(context);
        }

        public boolean shouldShowRightBox() {
            return shouldShowRightMainText() ||
                    (type.equals(TYPE.ASNEEDED) && totalTakenToday > 0);
        }

        public boolean shouldShowRightMainText() {
            return type.equals(TYPE.SCHEDULED) && totalPlannedToday > 0;
        }
        public boolean showDoseCheckboxLayout() {
            // More than four planned doses, or more taken than planned, switches to the text
            // layout.
            return totalPlannedToday <= 4 && totalTakenToday <= totalPlannedToday;
        }

        /**
         * Each constant supplies the box title and the summary used when no next-dose time is
         * known.
         */
        enum TYPE {
            EMPTY {
                @Override
                int getTitleResId() {
                    return R.string.today_no_medications_title;
                }

                @Override
                CharSequence getSummary(Context context) {
                    return context.getString(R.string.today_no_medications_summary);
                }
            },
            ASNEEDED{
                @Override
                int getTitleResId() {
                    return R.string.today_asneeded_medications_title;
                }

                @Override
                CharSequence getSummary(Context context) {
                    return context.getString(R.string.today_asneeded_medications_summary);
                }
            },
            SCHEDULED{
                @Override
                int getTitleResId() {
                    return R.string.today_next_dose_title;
                }

                @Override
                CharSequence getSummary(Context context) {
                    return "";
                }
            };
            abstract int getTitleResId();

            abstract CharSequence getSummary(Context context);

        }
    }

    public static CharSequence createSummary(Context context, Long nextDoseTimestamp){
        // getSummary never passes null here, so this branch serves other callers of this public
        // method.
        if(nextDoseTimestamp == null) return context.getString(R.string.today_nothing_planned_summary);
            DateTime nextInstance = DateTime.now().withMillis(nextDoseTimestamp);
            // A time today is shown as clock time in the app's format; any other day gets a
            // relative string such as "in 2 days".
            return  (OADateUtils.isToday(nextInstance)) ?
                nextInstance.toString(OADateUtils.getTimeFormat(context)) :
                        createNextDoseRelativeString(context, nextDoseTimestamp);
    }

    public static CharSequence createNextDoseRelativeString(Context context, long nextInstanceTimestamp){
        ((OAApplication) context.getApplicationContext()).enforceDefaultLocale();
        // The app's default locale is enforced first so the relative text matches it; a
        // minResolution of 0 lets the smallest unit be used.
        return DateUtils.getRelativeTimeSpanString(nextInstanceTimestamp, DateTimeUtils.currentTimeMillis(),
                0l, DateUtils.FORMAT_ABBREV_RELATIVE);
    }
}
