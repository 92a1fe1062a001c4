/*
 * Edits the signed-in user's account. The stored Account is loaded from the local database by the
 * saved username, its email and name fill the form, and text watchers record which fields differ.
 * Saving validates only the changed fields, copies a new avatar onto the account, and sends an
 * UpdateAccountRequest. Success closes the activity with RESULT_OK, and failure shows an error
 * toast. EditAccountActivity calls accountNeedsToBeUpdated before letting the user leave.
 */
package com.belbevan.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.account.UpdateAccountRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.login.UploadAvatarFragment;
import com.belbevan.utils.ToastUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class EditAccountFragment extends BaseEditAccountFragment implements RequestListener<Account> {
    /**
     * These change flags are set by the text watchers. The email and name flags latch true once
     * their fields differ from the stored account, while the password flag follows whether its
     * field is non-empty.
     */
    private boolean mEmailChanged;
    private boolean mNameChanged;
    private boolean mPasswordChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The account is loaded before the base setup, so mAccount is already set when
        // super.onViewCreated runs and when the views are filled.
        loadAccount();
        super.onViewCreated(view, savedInstanceState);
        fillViews();
        // Watchers are attached after fillViews, so setting the stored values does not run them.
        prepareViews();
    }

    @Override
    protected Fragment createAvatarFragment() {
        return mAccount != null ? UploadAvatarFragment.newInstance(mAccount.getAvatarUrl(getActivity())) : super.createAvatarFragment();
    }

    private void prepareViews() {
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The compare is skipped once the flag is set, so reverting the text to the
                // original keeps the flag true; with no stored account the flag never changes.
                if (mAccount != null && !mEmailChanged) {
                    mEmailChanged = !mAccount.getEmail().equals(s.toString());
                }
            }
        });

        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAccount != null && !mNameChanged) {
                    mNameChanged = !mAccount.getName().equals(s.toString());
                }
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike email and name, this flag follows the current text, so clearing the field
                // clears the flag.
                mPasswordChanged = !TextUtils.isEmpty(s);
            }
        });
    }

    private void fillViews() {
        if (mAccount != null) {
            mEmailEditText.setText(mAccount.getEmail());
            mNameEditText.setText(mAccount.getName());
        }
    }

    private void loadAccount() {
        // Account rows are keyed by the username from SignInPreferences; load returns null when no
        // row matches, which the null checks elsewhere allow for.
        mAccount = OAGreenDao.getDaoSession(getActivity()).getAccountDao().load(SignInPreferences.getUsername(getActivity()));
    }

    @Override
    protected void onProcessMainClick() {
        if (accountNeedsToBeUpdated()) {
            super.onProcessMainClick();
        }
        else {
            // With nothing changed, no request is sent and the user only sees an info toast.
            ToastUtils.showMessage(getActivity(), R.string.account_nothing_to_save, ToastUtils.ToastStyle.INFO);
        }
    }

    boolean accountNeedsToBeUpdated() {
        return mNameChanged || mEmailChanged || mPasswordChanged || hasNewAvatar();
    }

    @Override
    protected boolean formValidates() {
        boolean validationSucceeded = true;
        // Only changed fields are checked, and each result is ANDed in, so one failure fails the
        // form; for email, validateSecondEmail is skipped when validateEmail already fails.
        if (mNameChanged) {
            validationSucceeded = validateName(mNameEditText);
        }
        if (mEmailChanged) {
            validationSucceeded &= validateEmail(mEmailEditText) && validateSecondEmail();
        }
        if (mPasswordChanged) {
            validationSucceeded &= validatePassword(mPasswordEditText);
        }
        // As a side effect, the new avatar is written onto mAccount here, before the request is
        // built from it.
        if (hasNewAvatar()) {
            mAccount.avatarUri = getAvatarUri();
        }
        return validationSucceeded;
    }

    @Override
    protected void onButtonClickedAndAccountValidated() {
        // The edited account object itself is sent, after its timestamps are updated.
        mAccount.touchTimestamps();
        executeRequest(new UpdateAccountRequest(mAccount));
    }

    @Override
    protected int getMainButtonStringResId() {
        return R.string.save;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        super.onRequestFailure(spiceException);
        ToastUtils.showMessage(getActivity(), R.string.unknown_error, ToastUtils.ToastStyle.ALERT);
    }

    @Override
    public void onRequestSuccess(Account result) {
        super.onRequestSuccess(result);
        // RESULT_OK tells the caller the account changed before this screen closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
