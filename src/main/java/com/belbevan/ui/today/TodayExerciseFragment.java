/*
 * Drives the exercise box on the today screen. A background loader checks the database for an
 * exercise log dated today and, if none exists, falls back to the activity_elapsed preference. The
 * result picks between a congratulations layout and a progress layout that shows minutes and the
 * share of a 30-minute goal. mExerciseLoggedInDB records which source won, and the preference
 * listener registered in onResume and removed in onPause redraws from the preference only while
 * that flag is false. Reloads come through loadData and the logs_updated event.
 */
package com.belbevan.ui.today;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.exercise.EditExerciseActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class TodayExerciseFragment extends BaseTodayBoxFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<TodayExerciseFragment.TodayExercisePresenter> {

    /**
     * Appends a literal suffix to a whole number: 15 formats as "15 min".
     */
    public static final DecimalFormat EXERCISE_MINUTES_FORMAT = new DecimalFormat("# min");
    /**
     * FLOOR rounding keeps the percentage below 100% until the goal is met: 1,799,999 ms is
     * 0.99999, shown as "99%" rather than "100%".
     */
    public static final DecimalFormat EXERCISE_GOAL_FORMAT = new DecimalFormat("#%") {{
        setRoundingMode(RoundingMode.FLOOR);
    }};
    /**
     * True once the loader found today's exercise log; while true, preference changes are ignored
     * so the congratulations layout is not overwritten by the preference-based one.
     */
    private boolean mExerciseLoggedInDB;
    TodayExercisePresenter mExercisePresenter;

    public static TodayExerciseFragment newInstance() {
        return new TodayExerciseFragment();
    }

    @Override
    protected int getBoxTitle() {
        return R.string.today_exercise_title;
    }

    @Override
    protected int getBoxImageResource() {
        return R.drawable.ic_exercise_circle;
    }

    @Override
    protected int getTextColor() {
        return R.color.exercise_pressed;
    }

    @Override
    protected int getBoxBackgroundColor() {
        return R.color.exercise;
    }

    @Override
    protected void onClick() {
        logAnalyticsEvent("Exercise box", "Action");
        startActivity(new Intent(getActivity(), EditExerciseActivity.class));
    }

    @Override
    protected void loadData() {
        // restartLoader drops any earlier load under this id, so each reload queries again instead
        // of delivering a previous result.
        getLoaderManager().restartLoader(14, null, this);
    }

    @Override
    protected int getBoxId() {
        return R.id.today_exercise_box;
    }

    @Override
    protected boolean eventForcesReload(String event) {
        return "logs_updated".equals(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The box shows the preference only while no exercise log has been found; the listener
        // checks the same flag, as a log may be deleted while the box is shown.
        SharedPreferences prefs = OAPreferences.getPrefs(getActivity());
        if (!mExerciseLoggedInDB) {
            updateExerciseData(prefs);
        }
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        OAPreferences.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_exercise_logged", mExerciseLoggedInDB);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the activity_elapsed key matters, and the view check avoids drawing into a fragment
        // whose view is not there.
        if (s.equals("activity_elapsed") && !mExerciseLoggedInDB) {
            if (getView() != null) {
                updateExerciseData(sharedPreferences);
            }
        }
    }

    @Override
    public Loader<TodayExercisePresenter> onCreateLoader(int id, Bundle args) {
        return new ExerciseLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<TodayExercisePresenter> loader, TodayExercisePresenter data) {
            // A null result is ignored and the box keeps its current layout.
            if (data != null) {
                mExercisePresenter = data;
                onNewExercisePresenter();
            }
    }

    @Override
    public void onLoaderReset(Loader<TodayExercisePresenter> loader) {
    }

    private void onNewExercisePresenter() {
        // The flag is set on both branches, so a log deleted since the last load returns the box
        // to preference-driven updates.
        if (mExercisePresenter.exerciseLogged){
            mExerciseLoggedInDB = true;
            showExerciseLogReportedLayout();
        } else {
            mExerciseLoggedInDB = false;
            updateExerciseData(mExercisePresenter.todayExerciseMinutes);
        }
    }

    protected void updateExerciseData(SharedPreferences sharedPreferences) {
        // A missing preference reads as 0, which shows the empty layout.
        updateExerciseData(sharedPreferences.getLong("activity_elapsed", 0));
    }

    protected void updateExerciseData(long activityMs) {
        // Zero means no activity recorded; any other value shows the right box with minutes and
        // progress.
        if (activityMs == 0) {
            showNoDataLayout();
        } else {
            showRightBox();

            // Daily goal is 30 minutes of activity
            boolean goalCompleted = activityMs >= 1800000L;
            if (goalCompleted) {
                showGoalCompletedTexts();
            } else {
                // Example: 900,000 ms divided by 1.8E06 is 0.5, giving "50%"; the min cap keeps
                // the fraction at most 1.
                String summary = String.format(getString(R.string.today_exercise_not_completed_summary),
                        EXERCISE_GOAL_FORMAT.format(Math.min(1.0, activityMs / 1.8E06)));
                setSummary(summary);
            }

            // Minutes are truncated: 899,999 ms gives "14 min".
            String totalMinutes = EXERCISE_MINUTES_FORMAT.format(TimeUnit.MILLISECONDS.toMinutes(activityMs));
            setRightMainText(totalMinutes);
        }
    }

    private void showNoDataLayout() {
        hideRightBox();
        setTitle(getString(getBoxTitle()));
        setSummary(getString(R.string.today_exercise_empty_summary));
    }

    /**
     * Hides the minutes box, since a logged exercise is shown as completed whatever the elapsed
     * time.
     */
    private void showExerciseLogReportedLayout() {
        hideRightBox();
        showGoalCompletedTexts();}

    private void showGoalCompletedTexts() {
        setSummary(getString(R.string.today_exercise_completed_summary));
        setTitle(getString(R.string.today_exercise_congrats));
    }

    /**
     * Carries one of two results: the boolean constructor marks a database log, and the long
     * constructor holds the activity_elapsed preference value, which updateExerciseData reads as
     * milliseconds.
     */
    static class TodayExercisePresenter {
        long todayExerciseMinutes;
        boolean exerciseLogged;

        public TodayExercisePresenter(long minutesToday) {
            todayExerciseMinutes = minutesToday;
        }

        public TodayExercisePresenter(boolean exerciseLogged) {
            this.exerciseLogged = exerciseLogged;
        }
    }

    private static class ExerciseLoader extends AsyncTaskLoader<TodayExercisePresenter> {

        public ExerciseLoader(Context context) {
            super(context);
        }

        @Override
        public TodayExercisePresenter loadInBackground() {
            OALog exerciseLog = loadTodayExerciseFromDB();
            // The database log takes priority; the preference is read only when no log for today
            // exists.
            return exerciseLog != null ? new TodayExercisePresenter(true) : new TodayExercisePresenter(OAPreferences.getPrefs(getContext()).getLong("activity_elapsed", 0));
        }

        private OALog loadTodayExerciseFromDB() {
            // unique() returns the single row or null, and limit(1) keeps it to at most one row
            // even if several logs exist today.
            return createTodayQueryBuilder(getContext(), "ExerciseLog").limit(1).build().forCurrentThread().unique();
        }

        @Override
        protected void onStartLoading() {
            // Without forceLoad an AsyncTaskLoader would not start work; no result is cached, so
            // every start reloads.
            forceLoad();
        }
    }
}
