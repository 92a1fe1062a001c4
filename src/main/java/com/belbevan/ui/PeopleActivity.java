/*
 * Shows a two-tab people section, with messages and the care team, whose floating button opens
 * people search. A click goes through openSearch, which checks connectivity and then calls
 * startAction or shows a notice. startAction opens SearchPeopleActivity whatever id it gets.
 */
package com.belbevan.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.people.MyTeamFragment;
import com.belbevan.ui.people.message.MessageListFragment;
import com.belbevan.ui.people.search.SearchPeopleActivity;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.ToastUtils;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class PeopleActivity extends SectionActivity {

    @Inject
    Connectivity mConnectivity;

    /**
     * Injects on demand if the field is still null, so the check works even before injection has
     * happened. The cast requires the application to implement Injectator.
     */
    protected boolean isNetworkAvailable() {
        if (null == mConnectivity)
            ((Injectator) getApplication()).inject(this);

        return mConnectivity.isNetworkAvailable(this);
    }

    @Override
    public int getFABLayoutResId() {
        return R.layout.layout_fab_people;
    }

    @OnClick(R.id.fab_button)
    public void onActionClick(View v) {
        openSearch();
    }

    /**
     * Starts the search activity if a network connection is available
     */
    private void openSearch() {
        if (isNetworkAvailable())
            startAction(0);
        else
            ToastUtils.showMessage(this, R.string.action_needs_connectivity, ToastUtils.ToastStyle.INFO);
    }

    @Override
    protected void startAction(int id) {
        super.startAction(id);
        // Started without waiting for a result, unlike the health plan editors.
        Intent intent = new Intent(this, SearchPeopleActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getNumberOfTabs() {
        return 2;
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        String title;
        // Tab 1 is the team; 0 and any other position fall to messages, matching getTabFragment.
        switch (position) {
            case 1:
                title = getString(R.string.team_tab);
                break;

            default:
                title = getString(R.string.messages_tab);
        }
        return title;
    }

    @Override
    protected Fragment getTabFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = MyTeamFragment.newInstance();
                break;
            default:
                fragment = MessageListFragment.newInstance();
        }
        return fragment;
    }
}
