package com.belbevan.ui.common.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belbevan.R;

/**
 * Non-cancelable indeterminate spinner shown while a request runs. Callers find it again by TAG to
 * dismiss it.
 */
public class ProgressFragmentDialog extends DialogFragment {

    public static final String TAG = ProgressFragmentDialog.class.getSimpleName();

    public static ProgressFragmentDialog newInstance() {
        ProgressFragmentDialog fragment = new ProgressFragmentDialog();
        // Kept across recreation by DialogFragment's own saved state.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.progress_wait));
        return dialog;
    }
}
