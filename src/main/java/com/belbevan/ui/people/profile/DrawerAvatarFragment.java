package com.belbevan.ui.people.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.R;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.account.EditAccountActivity;

/**
 * The signed-in account's avatar at the top of the drawer. A tap opens the account editor.
 */
public class DrawerAvatarFragment extends ProfileAvatarFragment {

    public static Fragment newInstance(Account account) {
        Fragment fragment = new DrawerAvatarFragment();
        // The arguments of a profile avatar of this account, which ProfileAvatarFragment reads.
        fragment.setArguments(ProfileAvatarFragment.newInstance(account).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_drawer_avatar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditAccountActivity.class));
            }
        });
    }
}
