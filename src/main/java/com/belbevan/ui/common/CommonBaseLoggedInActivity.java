/*
 * A logged-in activity base that shows a once-a-day greeting on each start and reacts to two
 * EventBus orders: a logout order sends the user back to a fresh login task, and an adherence
 * order shows an adherence greeting. Events arrive only after OABaseActivity.setContentView has
 * registered the activity.
 */
package com.belbevan.ui.common;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.IntentCompat;

import com.belbevan.async.spice.requests.logout.LogOutRequest;
import com.belbevan.ui.greet.GreetFragment;
import com.belbevan.ui.login.InitialActivity;
import com.belbevan.utils.GreetUtils;

public abstract class CommonBaseLoggedInActivity extends OABaseActivity {


    @Override
    protected void onStart() {
        super.onStart();
        greetOnDailyFirstVisit();
    }

    protected void greetOnDailyFirstVisit() {
        GreetUtils.greetOnDailyFirstVisit(this, getGreetingsContainerResId());
    }

    /**
     * Subclasses may override this to place greetings in a narrower container than the whole
     * content area.
     */
    public int getGreetingsContainerResId() {
        return android.R.id.content;
    }

    /**
     * The MainThread suffix makes EventBus deliver this on the UI thread, which startActivity and
     * finish need.
     */
    public void onEventMainThread(LogOutRequest.LogOutOrder logOutOrder) {
        toLoginScreen();
    }

    private void toLoginScreen() {
        // Cancels requests first so their results do not reach a finishing activity.
        cancelPendingRequests();
        Intent intentToBeNewRoot = new Intent(this, InitialActivity.class);
        ComponentName cn = intentToBeNewRoot.getComponent();
        // makeRestartActivityTask clears the current task and makes InitialActivity its new root,
        // so back cannot return to logged-in screens.
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        startActivity(mainIntent);
        finish();
    }

    public void onEvent(GreetFragment.ShowAdherenceOrder showAdherenceOrder) {
        // Skips the greeting on an activity that is already closing.
        if(!isFinishing()) {
            GreetUtils.greetAdherence(this, getGreetingsContainerResId());
        }
    }
}
