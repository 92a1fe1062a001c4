package com.belbevan.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.belbevan.R;
import com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity;

/**
 * Hosts the framework SettingsFragment and reads the notification
 * settings for the rest of the app.
 */
public class SettingsActivity extends BaseLoggedInHomeAsUpActivity {

    /**
     * Reminders are on until the user turns them off.
     */
    public static boolean areRemindersActive(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_notifications_enabled_key), true);
    }

    /**
     * The long tone is off until the user turns it on.
     */
    public static boolean areLongTonesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_notifications_long_key), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // SettingsFragment is a framework PreferenceFragment, so it goes through the framework
        // fragment manager. After recreation that manager restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_holder, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Settings";
    }
}
