package com.belbevan.ui.help;

import android.os.Bundle;

import com.belbevan.R;
import com.belbevan.ui.common.BaseHomeAsUpActivity;

/**
 * Help screen opened from the drawer. Up closes it. It is in no injects list, so it stays out of
 * the signed-in base, whose greeting would need its SpiceManager.
 */
public class HelpActivity extends BaseHomeAsUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Help";
    }
}
