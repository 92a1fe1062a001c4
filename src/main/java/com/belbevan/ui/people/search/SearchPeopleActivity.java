/*
 * Hosts the people-search screen: it inflates the search layout, places one SearchPeopleFragment
 * in its container, reports "Search" as the analytics screen name, and posts a
 * SearchActivityIsDisplayed event through EventBus each time it finishes resuming.
 */
package com.belbevan.ui.people.search;

import android.os.Bundle;

import com.belbevan.R;
import com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity;

import de.greenrobot.event.EventBus;

public class SearchPeopleActivity extends BaseLoggedInHomeAsUpActivity {

    private static final String TAG = SearchPeopleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // On recreation the fragment manager restores the earlier fragment by itself, so adding
        // only on a fresh start avoids a second copy in the container.
        if (savedInstanceState == null) {
            addSearchFragment();
        }
    }

    private void addSearchFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.people_search_fragment_container, SearchPeopleFragment.newInstance(), "search_people_fragment_tag").commit();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        EventBus.getDefault().post(new SearchActivityIsDisplayed());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Search";
    }

    static class SearchActivityIsDisplayed {

    }

}
