package com.belbevan.ui.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belbevan.R;
import com.belbevan.async.preferences.TutorialPreferences;
import com.belbevan.ui.common.views.ReclickableViewPager;
import com.belbevan.ui.drawer.DrawerFragment;
import com.belbevan.ui.experience.ExperienceDialogFragment;
import com.belbevan.ui.experience.ExperienceUtils;
import com.belbevan.ui.stats.StatsFragment;

import de.greenrobot.event.EventBus;

/**
 * A main section of the app: navigation drawer, tabs over a pager of the section's fragments, and
 * a floating action layout supplied by the subclass. The drawer posts DrawerClosed every time it
 * closes, which is what DrawerFragment waits for before starting another screen.
 */
public abstract class SectionActivity extends BaseLoggedInActivity implements DrawerFragment.IDrawerContainer, ITabScreen {

    private static final String EXTRA_INITIAL_TAB = "extra_initial_tab";
    private static final String DRAWER_FRAGMENT_TAG = "drawer_fragment_tag";
    private static final String EXPERIENCE_DIALOG_TAG = "experience_dialog_tag";

    /**
     * Asks the section to expand its floating actions menu. originTutorial is true when the
     * tutorial asked for it.
     */
    public static class ExpandFAB {
        public final boolean originTutorial;

        public ExpandFAB(boolean originTutorial) {
            this.originTutorial = originTutorial;
        }
    }

    /**
     * Posted after every close of the drawer.
     */
    public static class DrawerClosed {
    }

    /**
     * Asks the section to go back as it would without the drawer and menu handling.
     */
    public static class ProcessSectionBack {
    }

    /**
     * Posted when a section action starts. actionId is the id of the action's view.
     */
    public static class SectionActivityActionStarted {
        public final int actionId;

        public SectionActivityActionStarted(int actionId) {
            this.actionId = actionId;
        }
    }

    @Bind(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;
    @Bind(R.id.section_pager)
    protected ReclickableViewPager mViewPager;
    @Bind(R.id.section_tabs)
    TabLayout mTabLayout;
    @Bind(R.id.section_fab_overlay)
    View mFABOverlay;

    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        setUpDrawer(savedInstanceState);
        setUpTabs(savedInstanceState);
        setUpFAB();

        if (savedInstanceState == null) {
            askForExperienceIfNeeded();
        }
    }

    /**
     * Called from setContentView after inflation and before the views are bound, so the FAB layout
     * is in place when the subclass binders look up fab_button and its actions.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewGroup fabContainer = (ViewGroup) findViewById(R.id.section_fab_container);
        if (fabContainer != null && fabContainer.getChildCount() == 0) {
            getLayoutInflater().inflate(getFABLayoutResId(), fabContainer, true);
        }
    }

    private void setUpDrawer(Bundle savedInstanceState) {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                SectionActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                SectionActivity.this.onDrawerClosed();
                EventBus.getDefault().post(new DrawerClosed());
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                SectionActivity.this.onDrawerStateChanged();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // After recreation the fragment manager restores the drawer fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.section_drawer_container, DrawerFragment.newInstance(), DRAWER_FRAGMENT_TAG)
                    .commit();
        }
    }

    private void setUpTabs(Bundle savedInstanceState) {
        mViewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        // Selecting the tab already shown sets the page again, so ReclickableViewPager reports the
        // reclick.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }
        });

        // A recreated pager restores its own page.
        if (savedInstanceState == null) {
            showTabIfNeeded(getIntent().getIntExtra(EXTRA_INITIAL_TAB, 0));
        }
    }

    private void setUpFAB() {
        FloatingActionsMenu menu = getFABMenu();
        if (menu != null) {
            menu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    TutorialPreferences.flagFABASClicked(SectionActivity.this);
                    showExpandedLayout();
                }

                @Override
                public void onMenuCollapsed() {
                    collapseFAB();
                }
            });
        }
    }

    private void askForExperienceIfNeeded() {
        ExperienceUtils.onUserVisit(this);
        if (ExperienceUtils.shouldAskForExperience(this)
                && getSupportFragmentManager().findFragmentByTag(EXPERIENCE_DIALOG_TAG) == null) {
            new ExperienceDialogFragment().show(getSupportFragmentManager(), EXPERIENCE_DIALOG_TAG);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The section's screen views are sent by its tab fragments, so the activity sends none.
     */
    @Override
    protected boolean analyticsEnabledForActivity() {
        return false;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return getClass().getSimpleName().replace("Activity", "");
    }

    public abstract int getFABLayoutResId();

    protected abstract CharSequence getTabTitle(int position);

    protected abstract Fragment getTabFragment(int position);

    protected int getNumberOfTabs() {
        return 3;
    }

    public void showTabIfNeeded(int position) {
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Shows the tab and has the stats scroll to the given chart. The order is sticky because the
     * stats fragment registers only once visible.
     */
    @Override
    public void switchTab(int position, int viewId) {
        showTabIfNeeded(position);
        EventBus.getDefault().postSticky(new StatsFragment.StatsScrollOrder(viewId));
    }

    /**
     * Subclasses call this first, then start the action.
     */
    protected void startAction(int id) {
        EventBus.getDefault().post(new SectionActivityActionStarted(id));
    }

    /**
     * Shows the overlay behind the expanded menu.
     */
    protected void showExpandedLayout() {
        mFABOverlay.setVisibility(View.VISIBLE);
    }

    protected void collapseFAB() {
        mFABOverlay.setVisibility(View.GONE);
        FloatingActionsMenu menu = getFABMenu();
        if (menu != null && menu.isExpanded()) {
            menu.collapse();
        }
    }

    void onFABOverlayClicked() {
        collapseFAB();
    }

    protected void onExpandFabAction(ExpandFAB expandFAB) {
        FloatingActionsMenu menu = getFABMenu();
        if (menu != null && !menu.isExpanded()) {
            menu.expand();
        }
    }

    /**
     * Null when the section's FAB layout has no menu.
     */
    private FloatingActionsMenu getFABMenu() {
        View view = findViewById(R.id.fab_button);
        return view instanceof FloatingActionsMenu ? (FloatingActionsMenu) view : null;
    }

    protected void onDrawerOpened() {
    }

    protected void onDrawerClosed() {
    }

    protected void onDrawerStateChanged() {
    }

    @Override
    public void closeDrawerBeforeSwitchingSection() {
        closeDrawer();
    }

    /**
     * A drawer that is already closed gets no close callback, so DrawerClosed is posted at once.
     */
    @Override
    public void closeDrawer() {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            EventBus.getDefault().post(new DrawerClosed());
        }
    }

    /**
     * Back closes the drawer first, then the floating actions menu.
     */
    @Override
    public void onBackPressed() {
        FloatingActionsMenu menu = getFABMenu();
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (menu != null && menu.isExpanded()) {
            collapseFAB();
        } else {
            super.onBackPressed();
        }
    }

    public void onEventMainThread(ExpandFAB expandFAB) {
        onExpandFabAction(expandFAB);
    }

    public void onEventMainThread(ProcessSectionBack processSectionBack) {
        super.onBackPressed();
    }

    private class SectionPagerAdapter extends FragmentPagerAdapter {

        SectionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return getTabFragment(position);
        }

        @Override
        public int getCount() {
            return getNumberOfTabs();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }
}
