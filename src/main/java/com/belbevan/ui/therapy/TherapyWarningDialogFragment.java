package com.belbevan.ui.therapy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.belbevan.R;
import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

/**
 * Physiotherapy safety warning. It is shown until the user dismisses it with "I understand"; that
 * is remembered in the preferences. Closing it any other way shows it again next time.
 */
public class TherapyWarningDialogFragment extends BaseDialogFragment {

    private static final String KEY_WARNING_DISMISSED = "key_therapy_warning_dismissed";

    public static TherapyWarningDialogFragment newInstance() {
        return new TherapyWarningDialogFragment();
    }

    public static boolean warningAlreadyDismissed(Context context) {
        return OAPreferences.getPrefs(context).getBoolean(KEY_WARNING_DISMISSED, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.therapy_warning)
                .setPositiveButton(R.string.i_understand, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OAPreferences.getPrefsEditor(getActivity()).putBoolean(KEY_WARNING_DISMISSED, true).apply();
                    }
                })
                .create();
    }
}
