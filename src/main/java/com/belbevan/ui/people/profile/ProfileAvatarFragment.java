/*
 * Shows one user's avatar and a one-line description built from a BaseUser passed in the
 * arguments. onViewCreated restores the user, the show-position flag and the last avatar URL,
 * preferring saved state over the arguments, then fills the text and avatar. A string event for an
 * updated account refreshes a persisted user from the database session and redraws it through
 * setBaseUser. setBaseUser only acts while the fragment is added.
 */
package com.belbevan.ui.people.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.user.BaseUser;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;

public class ProfileAvatarFragment extends BaseFragment {
    private BaseUser mBaseUser;
    /**
     * Last avatar URL computed by fillAvatar, written to saved state only when non-empty;
     * fillAvatar recomputes it from the user on every fill.
     */
    String mPreviousUrl;
    private static final String EXTRA_USER_TO_DISPLAY = "extra_user_to_display";
    private static final String EXTRA_SHOW_POSITION = "extra_show_position";
    private static final String EXTRA_PREVIOUS_URL = "extra_previous_url";
    private static final String EVENT_ACCOUNT_UPDATED = "event_account_updated";
    @Bind(R.id.avatar_text) TextView mTextContainer;
    @Bind(R.id.avatar_image) ImageView mAvatar;
    private boolean mShowPosition;

    /**
     * Defaults to showing the position in the description line.
     */
    public static Fragment newInstance(BaseUser user) {
        return newInstance(user, true);
    }

    public static Fragment newInstance(BaseUser user, boolean showPosition) {
        Fragment f = new ProfileAvatarFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_USER_TO_DISPLAY, user);
        args.putBoolean(EXTRA_SHOW_POSITION, showPosition);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_profile_avatar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user must be read before fillViews, which dereferences mBaseUser; with no user the
        // views stay as inflated.
        readArguments(savedInstanceState);
        if (mBaseUser != null) {
            fillViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_USER_TO_DISPLAY, mBaseUser);
        outState.putBoolean(EXTRA_SHOW_POSITION, mShowPosition);
        if (!TextUtils.isEmpty(mPreviousUrl)) {
            outState.putString(EXTRA_PREVIOUS_URL, mPreviousUrl);
        }
    }

    /**
     * Only the account-updated string triggers work; every other string event is ignored.
     */
    public void onEventMainThread(String event) {
        if (event.equals(EVENT_ACCOUNT_UPDATED)) {
            reloadUser();
        }
    }

    /**
     * Users that are not persisted are skipped. refresh updates the same object in place, so
     * setBaseUser re-renders it with the reloaded values.
     */
    private void reloadUser() {
        if (mBaseUser != null && mBaseUser.isPersisted()) {
            OAGreenDao.getDaoSession(getActivity()).refresh(mBaseUser);
            setBaseUser(mBaseUser);
        }
    }

    private void fillViews() {
        mTextContainer.setText(mBaseUser.getSingleLineDescription(getActivity(), mShowPosition));
        fillAvatar();
    }

    /**
     * A null or empty URL shows the static placeholder without a network load. Otherwise Picasso
     * shows the placeholder while loading and on error, fits the image to the view and applies the
     * rounded transformation.
     */
    private void fillAvatar() {
        mPreviousUrl = mBaseUser.getAvatarUrl(getActivity());
        if (!TextUtils.isEmpty(mPreviousUrl)) {
            Picasso.with(getActivity()).load(mPreviousUrl)
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .fit()
                    .transform(PicassoUtils.ROUNDED_TRANSFORMATION).into(mAvatar);
        } else {
            mAvatar.setImageResource(R.drawable.avatar_placeholder);
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle;
        // Saved state wins because onSaveInstanceState stores the current user and flag, which may
        // differ from the original arguments after setBaseUser.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getArguments();
        }
        if (bundle != null) {
            mBaseUser = bundle.getParcelable(EXTRA_USER_TO_DISPLAY);
            mPreviousUrl = bundle.getString(EXTRA_PREVIOUS_URL);

            // Absent key means false, so a bundle without the flag hides the position even though
            // newInstance(user) passes true.
            mShowPosition = bundle.getBoolean(EXTRA_SHOW_POSITION, false);
        }
    }

    /**
     * Calls made before attach or after detach are dropped. A null user only clears the views and
     * leaves mBaseUser as it was, so saved state and later account updates still use the previous
     * user.
     */
    public void setBaseUser(BaseUser baseUser) {
        if (isAdded()) {
            if (baseUser == null) {
                clearViews();
            } else {
                mBaseUser = baseUser;
                fillViews();
            }
        }
    }

    private void clearViews() {
        mTextContainer.setText("");
        mAvatar.setImageResource(R.drawable.avatar_placeholder);
    }
}
