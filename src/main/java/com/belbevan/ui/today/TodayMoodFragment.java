/*
 * Shows today's mood on the today screen. A background loader fetches the newest mood log from the
 * start of the local day onward. The result either sets the box image and a mood sentence, or
 * restores the default image with an empty summary. A tap opens the mood editor, and a
 * logs_updated event reloads the box.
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
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.mood.EditMoodActivity;
import com.belbevan.utils.OALogUtils;

import org.joda.time.DateTime;

public class TodayMoodFragment extends BaseTodayBoxFragment implements LoaderManager.LoaderCallbacks<OALog> {

    public static TodayMoodFragment newInstance() {
        TodayMoodFragment fragment = new TodayMoodFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This box never uses the right-hand box; only the image and summary change.
        hideRightBox();
    }

    @Override
    protected int getTextColor() {
        return R.color.mood_pressed;
    }

    @Override
    protected int getBoxBackgroundColor() {
        return R.color.mood;
    }

    @Override
    protected int getBoxTitle() {
        return R.string.today_mood_title;
    }

    @Override
    protected int getBoxImageResource() {
        return R.drawable.mood_ok;
    }

    @Override
    protected void onClick() {
        logAnalyticsEvent("Mood box", "Action");

        startEditMoodActivity();
    }

    private void startEditMoodActivity() {
        Intent intent = new Intent(getActivity(), EditMoodActivity.class);
        intent.putExtra("extra_hide_later", true);
        intent.putExtra("origin_today", true);

        startActivity(intent);
    }

    @Override
    protected void loadData() {
        // restartLoader runs a fresh query each time instead of returning the previous result.
        getLoaderManager().restartLoader(15, null, this);
    }

    @Override
    protected int getBoxId() {
        return R.id.today_mood_box;
    }

    @Override
    protected boolean eventForcesReload(String event) {
        return event.equals("logs_updated");
    }

    @Override
    public Loader<OALog> onCreateLoader(int id, Bundle args) {
        return new MoodLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<OALog> loader, OALog data) {
        if (data != null) {
            showMoodLogLayout(data);
        } else {
            showNoLogLayout();
        }
    }

    /**
     * Resets the image as well as the text, because an earlier load may have set a mood image that
     * must not stay once the log is gone.
     */
    private void showNoLogLayout() {
        setSummary(getString(R.string.today_mood_empty_summary));
        setBoxImage(getBoxImageResource());
    }

    private void showMoodLogLayout(OALog data) {
        setBoxImage(data.getImageResId());
        setSummary(createSummary(data));
    }

    private CharSequence createSummary(OALog data) {
        OALog.MOOD moodUnits = data.getMood();
        // The title is resolved first so the vowel check below runs on the displayed, localized
        // word.
        String mood = getString(OALog.MOOD.getTitleResId(moodUnits));
        // Two format strings are chosen between by whether the mood word starts with a vowel, per
        // OALogUtils.moodStartsWithVowel, and the mood title is passed as the argument.
        return String.format(getString(
                OALogUtils.moodStartsWithVowel(mood) ?
                        R.string.today_mood_summary_vowel :
                        R.string.today_mood_summary_consonant),
                mood);
    }

    @Override
    public void onLoaderReset(Loader<OALog> loader) {
    }

    private static class MoodLoader extends AsyncTaskLoader<OALog> {

        public MoodLoader(Context context) {
            super(context);
        }

        @Override
        public OALog loadInBackground() {
            // Local midnight in the default time zone; at 15:00, for example, the query covers
            // logs from 00:00 today onward.
            long dtStart = DateTime.now().withTimeAtStartOfDay().getMillis();
            // Skips logs flagged as deleted locally and keeps the newest by happenedAt; unique()
            // yields null when none match, which onLoadFinished turns into the empty layout.
            return OAGreenDao.getDaoSession(getContext())
                    .getOALogDao()
                    .queryBuilder()
                    .where(OALogDao.Properties.Type.eq("MoodLog"),
                            OALogDao.Properties.IsDeletedLocally.eq(false),
                            OALogDao.Properties.HappenedAt.ge(dtStart))
                    .orderDesc(OALogDao.Properties.HappenedAt)
                    .limit(1)
                    .build()
                    .forCurrentThread()
                    .unique();
        }

        @Override
        protected void onStartLoading() {
            // Forces a query on every start, as the loader keeps no cached result.
            forceLoad();
        }
    }
}
