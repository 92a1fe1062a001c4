/*
 * Shows a resources section with two tabs, news at position 0 and OstheoArthritisFragment at 1,
 * and gives the shared section activity its own floating button layout. Titles and fragments use
 * the same switch, with every position other than 1 mapped to news, so the two stay paired.
 */
package com.belbevan.ui;

import android.support.v4.app.Fragment;

import com.belbevan.R;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.ui.resources.NewsFragment;
import com.belbevan.ui.resources.OstheoArthritisFragment;

public class ResourcesActivity extends SectionActivity {

    @Override
    public int getFABLayoutResId() {
        return R.layout.layout_fab_resources;
    }

    @Override
    protected int getNumberOfTabs() {
        return 2;
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        String title;
        switch (position) {
            case 1:
                title = getString(R.string.ostheoarthritis_tab);
                break;

            default:
                title = getString(R.string.news_tab);
        }
        return title;
    }

    @Override
    protected Fragment getTabFragment(int position) {
        BaseSectionFragment fragment;
        switch (position) {
            case 1:
                // Built with its constructor, while the news tab uses newInstance.
                fragment = new OstheoArthritisFragment();
                break;
            default:
                fragment = NewsFragment.newInstance();
        }
        return fragment;
    }
}
