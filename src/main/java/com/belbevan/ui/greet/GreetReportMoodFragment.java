/*
 * Lets the user pick one of five moods from the greeting screen. A tap logs an analytics event and
 * maps the tapped view's id to a mood. It then swaps the choices for a message chosen for that
 * mood and sends a request to save a new log entry holding that mood. The view swap happens before
 * the request is sent, and this fragment does not observe the request's result.
 */
package com.belbevan.ui.greet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.utils.OALogUtils;

/**
 * Displays options to select how user is feeling.
 */
public class GreetReportMoodFragment extends BaseFragment {

    @Bind(R.id.greetings_select_mood_container) ViewGroup mSelectMoodContainer;
    @Bind(R.id.greetings_post_mood_message) TextView mPostMoodMessage;

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflateView(inflater, container, R.layout.fragment_greetings_report_mood);
    }

    @OnClick({ R.id.mood_depressed, R.id.mood_sad, R.id.mood_content, R.id.mood_happy, R.id.mood_elated })
    void onMoodClicked(View view) {
        logAnalyticsEvent("Mood report");

        OALog.MOOD mood;
        // Each of the first four ids maps to its own mood; mood_elated and any other id fall to
        // GREAT.
        switch (view.getId()) {
            case R.id.mood_depressed:
                mood = OALog.MOOD.AWFUL;
                break;
            case R.id.mood_sad:
                mood = OALog.MOOD.BAD;
                break;
            case R.id.mood_content:
                mood = OALog.MOOD.NEUTRAL;
                break;
            case R.id.mood_happy:
                mood = OALog.MOOD.GOOD;
                break;
            default:
                mood = OALog.MOOD.GREAT;
        }

        int messageStringId = OALogUtils.getMoodPossitiveMessage(mood);
        showPostMoodMessage(messageStringId);

        logMood(mood);
    }

    private void logAnalyticsEvent(String event) {
        logAnalyticsEvent(event, "Greetings");
    }

    private void logMood(OALog.MOOD mood) {
        OALog log = new OALog();
        log.setMood(mood);
        log.touchTimestamps();

        // No listener is passed, so this fragment gets no callback on success or failure.
        getSpiceManager().execute(LogRequestFactory.addEditRequestForLog(log), null);
    }

    private void showPostMoodMessage(int stringResId) {
        mPostMoodMessage.setText(stringResId);
        mPostMoodMessage.setVisibility(View.VISIBLE);

        // Hiding the choices after one pick means this view cannot send a second report.
        mSelectMoodContainer.setVisibility(View.GONE);
    }
}
