package com.belbevan.ui.common.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

/**
 * Tells the user which prescriptions were deleted elsewhere (on another device or by the server).
 * The message resource gets the joined names as its format argument.
 */
public class DeletedPrescriptionsDialogFragment extends BaseDialogFragment {

    private static final String EXTRA_NAMES = "extra_names";
    private static final String EXTRA_MESSAGE_RESID = "extra_message_resid";

    public static DeletedPrescriptionsDialogFragment newInstance(CharSequence names, int messageResId) {
        DeletedPrescriptionsDialogFragment fragment = new DeletedPrescriptionsDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(EXTRA_NAMES, names);
        args.putInt(EXTRA_MESSAGE_RESID, messageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(getArguments().getInt(EXTRA_MESSAGE_RESID),
                        getArguments().getCharSequence(EXTRA_NAMES)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
