/*
 * Shared helpers for login-screen fragments: field validation with inline errors, a connectivity
 * check, and a progress dialog kept in the child fragment manager. Each validate method taking an
 * EditText first requires non-empty text, then checks the format, sets or clears the field's
 * error, and on success calls an empty hook that subclasses override to receive the value.
 */
package com.belbevan.ui.login;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.ProgressFragmentDialog;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.ToastUtils;

import java.util.regex.Pattern;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public abstract class BaseLoginFragment extends BaseFragment {

    /**
     * Whole-string match of 8 to 20 characters with at least one digit and one lowercase letter,
     * e.g. abcdefg1 passes and abcdefgh fails.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^((?=.*\\d)(?=.*[a-z]).{8,20})$");
    /**
     * Needs at least two word runs split by whitespace, e.g. Ada Lovelace passes and Ada fails;
     * hyphens are not word characters, so Mary-Jane Doe fails.
     */
    public static final Pattern FULLNAME_PATTERN = Pattern.compile("\\b\\w*?\\b(?:\\s+\\b\\w*?\\b)+");

    private static final String TAG = BaseLoginFragment.class.getSimpleName();

    @Inject
    Connectivity mConnectivity;

    /**
     * Injects on first use; the cast assumes the activity's Application implements Injectator, and
     * getActivity must be non-null.
     */
    protected boolean isNetworkAvailable() {
        if (mConnectivity == null) {
            ((Injectator) getActivity().getApplication()).inject(this);
        }
        return mConnectivity.isNetworkAvailable(getActivity());
    }

    protected boolean validateEmail(EditText editText) {
        // Empty text gets the empty-value error and returns false without a format check.
        if (editTextHasContent(editText)) {
            String email = editText.getText().toString();
            if (validateEmail(email)) {
                editText.setError(null);
                onEmailValidated(email);
                return true;
            } else {
                editText.setError(getString(R.string.email_validation_error));
            }
        }
        return false;
    }

    /**
     * Sets or clears the field's error as a side effect, so callers get the empty-value message
     * for free.
     */
    protected boolean editTextHasContent(EditText editText) {
        if (!TextUtils.isEmpty(editText.getText())) {
            editText.setError(null);
            return true;
        } else {
            editText.setError(getString(R.string.validation_value_empty));
            return false;
        }
    }

    /* package */
    boolean validateEmail(String email) {
        // Uses Android's EMAIL_ADDRESS pattern against the whole string.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    protected boolean validatePassword(EditText editText) {
        if (editTextHasContent(editText)) {
            String password = editText.getText().toString();
            if (validatePassword(password)) {
                editText.setError(null);
                onPasswordValidated(password);
                return true;
            } else {
                editText.setError(getString(R.string.password_validation_error));
            }
        }
        return false;
    }

    /* package */
    boolean validatePassword(String password) {
        return PASSWORD_PATTERN.matcher(password).matches();
    }

    protected boolean validateName(EditText editText) {
        if (editTextHasContent(editText)) {
            String name = editText.getText().toString();
            if (validateFullname(name)) {
                editText.setError(null);
                // The name is checked as typed but handed on trimmed.
                onNameValidated(name.trim());
                return true;
            } else {
                editText.setError(getString(R.string.fullname_validation_error));
            }
        }
        return false;
    }

    /* package */
    boolean validateFullname(String fullname) {
        return FULLNAME_PATTERN.matcher(fullname).matches();
    }

    protected void showProgressDialogFragment() {
        // Avoids stacking a second dialog when one is already attached under the same tag.
        if (getProgressDialog() == null) {
            ProgressFragmentDialog.newInstance().show(getChildFragmentManager(), ProgressFragmentDialog.TAG);
        }
    }

    protected void dismissProgressDialog() {
        // Does nothing once the fragment is no longer attached to an activity.
        if (isAdded() && getActivity() != null && getChildFragmentManager() != null) {
            DialogFragment progressFragment = getProgressDialog();
            if (progressFragment != null) {
                try {
                    progressFragment.dismiss();
                } catch (IllegalStateException ise) {
                    // Can happen when the state has already been saved
                }
            }
        }
    }

    protected DialogFragment getProgressDialog() {
        return (DialogFragment) getChildFragmentManager().findFragmentByTag(ProgressFragmentDialog.TAG);
    }

    /**
     * These hooks run only after a field passes validation; subclasses override them to keep the
     * value.
     */
    protected void onEmailValidated(String validatedEmail) {
        // DO NOTHING
    }

    protected void onPasswordValidated(String validatedPassword) {
        // DO NOTHING
    }

    protected void onNameValidated(String validatedName) {
        // DO NOTHING
    }

    /**
     * Like isNetworkAvailable, but also shows the connectivity toast when offline.
     */
    protected boolean verifyNetworkIsAvailable() {
        if (isNetworkAvailable()) {
            return true;
        } else {
            ToastUtils.showMessage(getActivity(), R.string.check_connectivity, ToastUtils.ToastStyle.INFO);
            return false;
        }
    }
}
