/*
 * A root base activity that logs a screen view on creation, binds views, and registers with
 * EventBus each time a layout is set, and lazily injects and starts a RoboSpice SpiceManager.
 * setContentView is the pivot: it forces the app locale, inflates, binds the toolbar, registers
 * for events and installs the toolbar as the action bar. The spice manager is injected on first
 * use, stopped in onStop if started, and EventBus registration is undone in onDestroy.
 */
package com.belbevan.ui.common;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belbevan.BaseOAApplication;
import com.belbevan.R;
import com.belbevan.async.spice.requests.signin.SignInSuccededRequest;
import com.belbevan.utils.IMMLeaks;
import com.octo.android.robospice.SpiceManager;

import dagger.Lazy;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public abstract class OABaseActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Inject
    Lazy<SpiceManager> mSpiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IMMLeaks.fixFocusedViewLeak(getApplication()); // Works around a memory leak
        styleRecentApps();

        // The screen name is set on the shared tracker every time, but a hit is sent only when
        // analyticsEnabledForActivity allows it.
        logToAnalytics();
    }

    private void logToAnalytics() {
        Tracker tracker = getAnalyticsTracker();

        tracker.setScreenName(getAnalyticsScreenName());

        if(analyticsEnabledForActivity())
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Return the analytics tracker.
     */
    private Tracker getAnalyticsTracker() {
        return ((BaseOAApplication)getApplication()).getDefaultTracker();
    }

    /**
     * Logs an event in Google Analytics with the provided action and category.
     */
    public final void logAnalyticsEvent(String action, String category) {
        Tracker tracker = getAnalyticsTracker();

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Subclasses return false to skip the screen-view hit.
     */
    protected boolean analyticsEnabledForActivity() {
        return true;
    }

    protected abstract String getAnalyticsScreenName();

    @Override
    public void setContentView(int layoutResID) {
        // The locale is enforced before inflation so the new views resolve resources in that
        // locale.
        forceDefaultLocale();
        super.setContentView(layoutResID);
        // Binding must follow inflation, because it looks the toolbar up in the new view tree.
        ButterKnife.bind(this);

        // Any EventBusException from registration is swallowed, so layout setup still finishes and
        // the toolbar is still installed.
        try {
            EventBus.getDefault().register(this);

        } catch(EventBusException exception) {

        }
        // Depends on bind having filled mToolbar; a layout without a toolbar leaves the default
        // action bar alone.
        setToolbar();
    }

    private void setToolbar() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    private void forceDefaultLocale() {
        ((BaseOAApplication) getApplication()).enforceDefaultLocale();
    }


    public void launchSignInServices() {
        SignInSuccededRequest signInSuccededRequest = new SignInSuccededRequest();
        getSpiceManager().execute(signInSuccededRequest, null);
    }

    /**
     * Injection is deferred to first use by asking the application, as an Injectator, to inject
     * this activity.
     */
    public SpiceManager spiceManager() {
        if (mSpiceManager == null) {
            ((Injectator) getApplication()).inject(this);
        }
        return mSpiceManager.get();
    }
    /**
     * Starts the manager with this activity as context the first time a request needs it.
     */
    public SpiceManager getSpiceManager() {
        SpiceManager spiceManager = spiceManager();
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        return spiceManager;
    }

    public void cancelPendingRequests() {
        // Does nothing if no request was ever made, since mSpiceManager is still null then.
        if ((mSpiceManager != null) && mSpiceManager.get().isStarted()) {
            mSpiceManager.get().cancelAllRequests();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if ((mSpiceManager != null) && mSpiceManager.get().isStarted()) {
            // Stopping is conditional for the same reason as cancelling, and a later
            // getSpiceManager call restarts it.
            mSpiceManager.get().shouldStop();
        }
    }

    @Override
    protected void onDestroy() {

        // Guards unregister because registration only happens when setContentView was called and
        // did not fail.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void styleRecentApps() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Null label and icon keep the app defaults; only the recents header colour changes.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, null,
                    getResources().getColor(R.color.color_primary_dark));
            setTaskDescription(taskDesc);
        }
    }
}
