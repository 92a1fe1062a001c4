/*
 * Template for team-request screens: subclasses supply the layout, message string, button labels
 * and the two click handlers, while this class inflates the layout and fills the views. The other
 * user's name travels in the arguments and is substituted into the message string.
 */
package com.belbevan.ui.people.profile.action_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;

public abstract class BaseProTeamRequest extends BaseActionsFragment {
    @Bind(R.id.team_request_text) TextView mRequestText;
    @Bind(R.id.team_request_left) Button mLeftButton;
    @Bind(R.id.team_request_right) Button mRightButton;
    private static final String EXTRA_USER_NAME = "extra_user_name";

    /**
     * Replaces any arguments the fragment already had. onViewCreated reads these arguments, so
     * subclasses must call this before the fragment is shown.
     */
    protected static void addUserNameArgs(String userName, BaseProTeamRequest fragment) {
        Bundle b = new Bundle();
        b.putString(EXTRA_USER_NAME, userName);
        fragment.setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, getLayoutResId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The message resource is used as a format string with the user's name as its single
        // argument; a missing name formats as an empty string.
        mRequestText.setText(String.format(getString(getTextStringResId()),
                getArguments().getString(EXTRA_USER_NAME, "")));
        mLeftButton.setText(getLeftButtonStringResId());
        // Layouts may omit the right button, in which case only the left label is set.
        if (mRightButton != null) {
            mRightButton.setText(getRightButtonStringResId());
        }
    }

    @OnClick(R.id.team_request_left)
    void onLeftRequest() {
        onLeftClicked();
    }

    /**
     * Bound only when the layout contains the right button.
     */
    @OnClick(R.id.team_request_right)
    void onRight() {
        onRightClicked();
    }

    protected abstract void onLeftClicked();

    protected abstract void onRightClicked();

    protected abstract int getRightButtonStringResId();

    protected abstract int getLeftButtonStringResId();

    protected abstract int getTextStringResId();

    protected abstract int getLayoutResId();
}
