/*
 * Application base that builds the Dagger object graph at startup, injects itself from it, and
 * then acts as an Injectator so other components can be injected from the same graph. onCreate
 * runs its setup in a fixed order. The graph comes first, because the injected test flag decides
 * whether leak watching and crash reporting start. Locale enforcement, the database-logging
 * switches, Joda-Time setup and the network-receiver state follow. A device set to Catalan is
 * switched to the Spanish locale for both the app resources and the system resources. An analytics
 * tracker is created lazily on first request and reused afterwards.
 */
package com.belbevan;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.modules.AndroidModule;
import com.belbevan.modules.EventBusModule;
import com.belbevan.modules.ImageModule;
import com.belbevan.modules.PeopleModule;
import com.belbevan.modules.RSSModule;
import com.belbevan.modules.RobospiceModule;
import com.belbevan.utils.EventBusInitializer;
import com.belbevan.utils.Utils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import dagger.Lazy;
import dagger.ObjectGraph;

import de.greenrobot.dao.query.QueryBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

import org.mivonex.scheduler.model.Injectator;

import roboguice.util.temp.Ln;

public class BaseOAApplication extends MultiDexApplication implements Injectator {

    /**
     * Captured when the class is initialised, before onCreate can change the default through
     * forceLocale, so it keeps the device's original default locale.
     */
    public static final Locale REAL_LOCALE = Locale.getDefault();

    @Inject
    Boolean mAreTestsRunning;

    @Inject
    Lazy<GoogleAnalytics> mGoogleAnalytics;

    private Tracker mTracker;

    protected RefWatcher refWatcher;

    private ObjectGraph mGraph;

    @Override
    public void onCreate() {
        super.onCreate();

        Ln.getConfig().setLoggingLevel(Log.ERROR);


        // Must run before the test flag is read below: the flag is a boxed Boolean filled by this
        // injection, and unboxing it while still null would throw.
        setObjectGraph(getModules().toArray());
        if (!mAreTestsRunning) {
            refWatcher = LeakCanary.install(this);
            Fabric.with(this, new Crashlytics());
        }

        enforceDefaultLocale();

        // disable greenDAO query logging
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;

        // Initialize the Joda Lib in Android
        JodaTimeAndroid.init(this);

        // In case we were started with network access, disable the
        // receiver to handle the change if necessary.
        NetworkChangeReceiver.enableListening(this, !isNetworkAvailable());
        // Initialize evenbus events handler
        new EventBusInitializer(this);
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Casts to the subclass, so this only works when the running application is an
        // OAApplication; the returned watcher is null when tests are running, since it is only
        // assigned outside tests.
        OAApplication application = (OAApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final List<Object> getModules() {
        return Arrays.asList(
                new RobospiceModule(),
                new PeopleModule(),
                new ImageModule(),
                new EventBusModule(),
                new RSSModule(),
                new AndroidModule(getApplicationContext()));
    }

    @Override
    public void inject(Object o) {
        // Relies on onCreate having built the graph; before that mGraph is null.
        mGraph.inject(o);
    }

    public void setObjectGraph(Object[] modules) {
        mGraph = ObjectGraph.create(modules);
        mGraph.inject(this);
    }

    /**
     * Ensures right {@link Locale} is being used.
     */
    public void enforceDefaultLocale() {
        detectCatalanAndForceSpanish();
    }

    private void detectCatalanAndForceSpanish() {
        if (languageEquals("ca")) {
            forceLocale(Utils.ES_LOCALE);
        }
    }

    private boolean languageEquals(String locale) {
        if (!TextUtils.isEmpty(locale)) {
            Locale loc = getBaseContext().getResources().getConfiguration().locale;
            // Matches either the full locale string or just its language, so "ca" matches a locale
            // whose language is ca whatever its country.
            if (loc.toString().equals(locale) || loc.getLanguage().equals(locale)) {
                return true;
            }
        }
        return false;
    }

    public void forceLocale(Locale locale) {
        // locale here can be any of the Locale instances you want
        Configuration conf = getBaseContext().getResources().getConfiguration();
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf,
                getResources().getDisplayMetrics());

        //if you want it to be forced across the app
        Configuration systemConf = Resources.getSystem().getConfiguration();
        systemConf.locale = locale;
        Resources.getSystem().updateConfiguration(systemConf,
                Resources.getSystem().getDisplayMetrics());
        // Also changes the JVM default that later Locale.getDefault() calls see; REAL_LOCALE keeps
        // its earlier value.
        Locale.setDefault(locale);
    }

    /**
     * Synchronized so that concurrent first calls create a single tracker; later calls return the
     * cached one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
            mTracker.setAnonymizeIp(true);
        }
        return mTracker;
    }
}
