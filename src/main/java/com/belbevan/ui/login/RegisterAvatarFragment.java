/*
 * Avatar picker used during registration: it swaps in the single-line layout and adds a
 * RoundedTransformation on top of the rounded transform the base requests already apply, both for
 * stored URLs and for newly picked images.
 */
package com.belbevan.ui.login;

import android.support.v4.app.Fragment;

import com.belbevan.R;
import com.belbevan.ui.picasso.RoundedTransformation;
import com.squareup.picasso.RequestCreator;

public class RegisterAvatarFragment extends UploadAvatarFragment {

    public static Fragment newInstance() {
        RegisterAvatarFragment fragment = new RegisterAvatarFragment();
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_upload_avatar_singleline;
    }

    @Override
    protected RequestCreator picassoRequestCreatorFromString() {
        return super.picassoRequestCreatorFromString().transform(new RoundedTransformation());
    }

    @Override
    protected RequestCreator picassoRequestCreatorFromUri() {
        return super.picassoRequestCreatorFromUri().transform(new RoundedTransformation());
    }
}
