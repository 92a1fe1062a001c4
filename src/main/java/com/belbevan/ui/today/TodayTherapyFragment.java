/*
 * Drives the therapy box on the today screen, which sets its summary from whether today has a
 * therapy log. loadData restarts a loader that reads at most one of today's THERAPY_LOG entries in
 * the background, and the summary becomes the filled or the empty string depending on whether one
 * came back. Tapping the box first counts therapy prescriptions not deleted locally. With none, it
 * shows an alert toast whose action opens the prescription editor; otherwise it opens the therapy
 * log editor. Only the "logs_updated" event type forces a reload.
 */
package com.belbevan.ui.today;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.belbevan.R;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.therapy.EditTherapyLogActivity;
import com.belbevan.ui.therapy.EditTherapyPrescriptionActivity;
import com.belbevan.utils.ToastUtils;

public class TodayTherapyFragment extends BaseTodayBoxFragment implements LoaderManager.LoaderCallbacks<OALog> {

    public static TodayTherapyFragment newInstance() {
        TodayTherapyFragment fragment = new TodayTherapyFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideRightBox();
    }

    @Override
    protected int getTextColor() {
        return R.color.therapy_pressed;
    }

    @Override
    protected int getBoxBackgroundColor() {
        return R.color.therapy;
    }

    @Override
    protected int getBoxTitle() {
        return R.string.today_therapy_title;
    }

    @Override
    protected int getBoxImageResource() {
        return R.drawable.ic_therapy_circle;
    }

    @Override
    protected int getBoxId() {
        return R.id.today_therapy_box;
    }

    @Override
    protected void loadData() {
        // restartLoader discards any earlier loader under id 41 and builds a new one through
        // onCreateLoader, so each call queries again instead of returning the last result.
        getLoaderManager().restartLoader(41, null, this);
    }

    @Override
    protected void onClick() {
        logAnalyticsEvent("Therapy box", "Action");
        if (hasNoTherapies()) {
            ToastUtils.showMessage(getActivity(), R.string.warn_add_therapy, ToastUtils.ToastStyle.ALERT,
                    R.string.add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast action can fire after the fragment has left its activity, and the
                    // check keeps the intent from being built without a context.
                    if (getActivity() != null) {
                        startAddTherapyActivity();
                    }
                }
            });
        } else {
            startEditTherapyLogActivity();
        }
    }

    private void startAddTherapyActivity() {
        Intent intent = new Intent(getActivity(), EditTherapyPrescriptionActivity.class);
        startActivity(intent);
    }

    private boolean hasNoTherapies() {
        // The count runs synchronously on the calling thread, which here is the UI thread during a
        // click; it counts only THERAPY prescriptions whose IsDeletedLocally flag is false.
        return OAGreenDao.getDaoSession(getActivity()).getPrescriptionDao().queryBuilder().where(
                PrescriptionDao.Properties.IsDeletedLocally.eq(false),
                PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.THERAPY)).buildCount().forCurrentThread().count() == 0;
    }

    private void startEditTherapyLogActivity() {
        Intent intent = new Intent(getActivity(), EditTherapyLogActivity.class);

        // The extras are keyed by plain strings, so these keys must match the ones
        // EditTherapyLogActivity reads.
        intent.putExtra("extra_hide_later", true);
        intent.putExtra("origin_today", true);

        startActivity(intent);
    }

    @Override
    protected boolean eventForcesReload(String type) {
        return "logs_updated".equals(type);
    }

    @Override
    public Loader<OALog> onCreateLoader(int id, Bundle args) {
        return new TherapyLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<OALog> loader, OALog data) {
        // A null result means the limit-one query found no therapy log for today.
        if (data != null) {
            showTherapyLogLayout(data);
        } else {
            showNoLogLayout();
        }
    }

    private void showNoLogLayout() {
        setSummary(getString(R.string.today_therapy_empty_summary));
    }

    private void showTherapyLogLayout(OALog data) {
        setSummary(getString(R.string.today_therapy_summary));
    }

    @Override
    public void onLoaderReset(Loader<OALog> loader) {

    }

    /**
     * It is static, so it holds only the context passed in and no reference to the fragment.
     */
    private static class TherapyLoader extends AsyncTaskLoader<OALog> {

        public TherapyLoader(Context context) {
            super(context);
        }

        @Override
        public OALog loadInBackground() {
            return loadTodayTherapyFromDB();
        }

        private OALog loadTodayTherapyFromDB() {
            // It takes the base class's query for today's logs of the THERAPY_LOG type and limits
            // it to one row. unique then returns that row, or null when there is none.
            return BaseTodayBoxFragment.createTodayQueryBuilder(this.getContext(),
                    ILoggableItem.LOGGABLE_TYPE.THERAPY_LOG.toString()).limit(1).build().forCurrentThread().unique();
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }
    }
}
