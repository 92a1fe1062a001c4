/*
 * Drives the barometric pressure box. A background loader builds a presenter from yesterday's and
 * today's pressure logs. The result either asks the user to enable location or shows today's
 * reading in inches of mercury with the change since yesterday. When today's log is missing, the
 * fragment asks SensorsSupport to record one at most once per minute, keeping the time of the last
 * call across recreation through saved state. The sensors object is injected lazily by getSensors
 * and dropped once today's log exists, and logs_updated and pressure_updated events reload the
 * box.
 */
package com.belbevan.ui.today;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.belbevan.R;
import com.belbevan.async.sensors.SensorsSupport;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.ITabScreen;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.PressureUtils;

import java.text.DecimalFormat;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class TodayPressureFragment extends BaseTodayBoxFragment implements LoaderManager.LoaderCallbacks<TodayPressureFragment.PressurePresenter> {

    /**
     * Signed percentage with up to two decimals: 0.0099 formats as "+0.99%", and -0.005 as
     * "-0.5%".
     */
    public static final DecimalFormat PRESSURE_VARIATION_FORMAT = new DecimalFormat("+#.##%;-#.##%");
    /**
     * 29.921 formats as "29.92 inHg".
     */
    public static final DecimalFormat PRESSURE_FORMAT = new DecimalFormat("##.## inHg");
    @Inject
    SensorsSupport mSensors;
    /**
     * True only when today's log is missing and pressure logging is unsupported; it switches the
     * tap action to the location settings screen.
     */
    private boolean mNeedsActivateLocation = false;
    /**
     * Time in ms of the last requestPressure call; 0 lets the first request through.
     */
    long mLastRequestedAt = 0;

    @Override
    protected int getBoxTitle() {
        return R.string.today_pressure_title;
    }

    @Override
    protected int getBoxImageResource() {
        return R.drawable.ic_pressure_circle;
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
    protected void onClick() {
        // Taps do nothing unless the host activity implements ITabScreen.
        if (getActivity() instanceof ITabScreen) {
            if (mNeedsActivateLocation) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                ((ITabScreen) getActivity()).switchTab(2, 8);
            }
        }
    }


    @Override
    protected void loadData() {
        getLoaderManager().restartLoader(13, null, this);
    }

    @Override
    protected int getBoxId() {
        return R.id.today_pressure_box;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate, so the one-minute spacing holds across recreation.
        outState.putLong("param1", mLastRequestedAt);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLastRequestedAt = savedInstanceState.getLong("param1", 0);
        }
    }

    @Override
    protected boolean eventForcesReload(String event) {
        return event.equals("logs_updated") ||
                event.equals("pressure_updated");
    }

    @Override
    public Loader<PressurePresenter> onCreateLoader(int id, Bundle args) {
        return new LastPressureLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<PressurePresenter> loader, PressurePresenter data) {
        if (data != null) {
            onPressurePresenterReceived(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<PressurePresenter> loader) {

    }

    private void onPressurePresenterReceived(PressurePresenter pressurePresenter) {
        // Short-circuit: support is checked, and the sensors object injected, only when today's
        // log is missing.
        mNeedsActivateLocation = pressurePresenter.needsTodayLog && needsToActivateLocation();
        if (mNeedsActivateLocation) {
            hideRightBox();
            setSummary(getActivity().getString(R.string.location_required_for_pressure));
        } else {
            if (pressurePresenter.needsTodayLog) {
                // Requests a new reading; meanwhile the box shows the calculating text from the
                // presenter.
                requestPressure();
            }
            setSummary(pressurePresenter.summary);
            setRightMainText(pressurePresenter.value);
            showRightBox();
        }
        // Once today's log exists the sensors object is released; getSensors injects a new one if
        // a later load needs it.
        if(!pressurePresenter.needsTodayLog)
            mSensors = null;
    }

    private boolean needsToActivateLocation() {
        return !getSensors().isLogPressureSupported();
    }

    private void requestPressure() {
        if (allowConsecutiveRequests()) {
            getSensors().logPressure(getSpiceManager());
        }
        // Updated even when the request is skipped, so the minute is measured from the latest call
        // rather than the latest request sent.
        mLastRequestedAt = System.currentTimeMillis();
    }

    private boolean allowConsecutiveRequests() {
        // Example: calls at 0 s and 59 s send once, and a call at 120 s sends again because 61 s
        // have passed since the call at 59 s.
        return System.currentTimeMillis() - mLastRequestedAt >= 60 * 1000;
    }

    private SensorsSupport getSensors() {
        if (mSensors == null) {
            ((Injectator) getActivity().getApplication()).inject(this);
        }
        return mSensors;
    }

    static class PressurePresenter {

        CharSequence summary;
        CharSequence value;
        boolean needsTodayLog;

        /**
         * Does its lookups in the constructor, which runs on the loader's background thread.
         */
        public PressurePresenter(Context context) {
            // Both days are taken from UTC time, one day apart.
            OALog yesterdayPressure = SensorsSupport.dayPressure(context, OADateUtils.currentTimeUTC().minusDays(1));
            OALog todayPressure = SensorsSupport.dayPressure(context, OADateUtils.currentTimeUTC());

            // A missing today log drives both the location check and the request for a new reading
            // in the fragment.
            needsTodayLog = todayPressure == null;

            createSummary(context, yesterdayPressure, todayPressure);
            createValue(context, todayPressure);

        }

        private void createValue(Context context, OALog todayPressure) {
            // Without a millibar value the box shows the calculating text instead of a number.
            if (todayPressure != null && todayPressure.getPressureInMillibars() != null)
                value = PRESSURE_FORMAT.format(PressureUtils.millibarsToInHg(todayPressure.getPressureInMillibars()));
            else
                value = context.getString(R.string.today_pressure_calculating);
        }

        private void createSummary(Context context, OALog yesterdayPressure, OALog todayPressure) {
            // Any missing value, or a today value of zero that would be the divisor, yields the
            // empty summary.
            if(yesterdayPressure == null || todayPressure == null ||
                    yesterdayPressure.getPressureInMillibars() == null ||
                    todayPressure.getPressureInMillibars() == null ||
                    todayPressure.getPressureInMillibars() == 0)
                summary = context.getString(R.string.today_pressure_empty_summary);
            else {
                // The change is 1 − yesterday/today, which is positive when today's pressure is
                // higher.
                summary = String.format(context.getString(R.string.today_pressure_summary),
                        PRESSURE_VARIATION_FORMAT.format(1 - yesterdayPressure.getPressureInMillibars() / todayPressure.getPressureInMillibars()));
            }
        }
    }

    private static class LastPressureLoader extends AsyncTaskLoader<PressurePresenter> {

        public LastPressureLoader(Context context) {
            super(context);
        }

        @Override
        public PressurePresenter loadInBackground() {
            return new PressurePresenter(getContext());
        }

        @Override
        protected void onStartLoading() {
            // Every start loads anew, since no result is cached.
            forceLoad();
        }
    }
}
