package com.belbevan.ui.help;

import android.os.Bundle;

import com.belbevan.R;
import com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity;

/**
 * Help screen opened from the drawer. Up closes it.
 */
public class HelpActivity extends BaseLoggedInHomeAsUpActivity {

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
