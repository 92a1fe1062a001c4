package com.belbevan.ui.common.fragments.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.Bind;

import com.belbevan.R;

/**
 * Dialog that asks for a single non-empty text value. The result is reported through
 * IAddNewDialogListener.
 */
public class AddNewDialogFragment extends BaseDialogFragment {
    public void setDialogListener(IAddNewDialogListener listener) {
        this.mListener = listener;
    }

    public interface IAddNewDialogListener {
        void onValueTyped(CharSequence value);

        void onDialogCanceled(String valueToReturnOnCancel);
    }

    @Bind(R.id.dialog_value)
    EditText mEditText;
    private int mTitleResid;

    IAddNewDialogListener mListener;
    String mValueToReturnOnCancel;

    public AddNewDialogFragment() {
        // for dynamic instance recreation
    }

    public static AddNewDialogFragment newInstance(CharSequence defaultValue, int titleResid, boolean capsLocked) {
        return newInstance(defaultValue, titleResid, capsLocked, null);
    }

    public static AddNewDialogFragment newInstance(CharSequence defaultValue, int titleResid, boolean capsLocked, String valueToReturnOnCancel) {
        AddNewDialogFragment fragment = new AddNewDialogFragment();
        Bundle args = new Bundle();
        // Empty values and a zero title are not stored. A missing title falls back to
        // R.string.enter_item when read.
        if (!TextUtils.isEmpty(defaultValue)) {
            args.putCharSequence("value", defaultValue);
        }
        if (titleResid != 0) {
            args.putInt("title", titleResid);
        }
        if (!TextUtils.isEmpty(valueToReturnOnCancel)) {
            args.putString("valueToReturnOnCancel", valueToReturnOnCancel);
        }
        args.putBoolean("caps_lock", capsLocked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the cancel value is added to the saved state. After recreation,
        // readArgumentsAndFill reads this bundle instead of the arguments.
        if (!TextUtils.isEmpty(mValueToReturnOnCancel)) {
            outState.putString("valueToReturnOnCancel", mValueToReturnOnCancel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated before readArgumentsAndFill, because that method writes to
        // mEditText.
        View view = inflateView(LayoutInflater.from(getActivity()), null, R.layout.dialog_add_item);

        readArgumentsAndFill(savedInstanceState);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(mTitleResid)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    // Left empty so the button still exists. The real handler is attached in
                    // onShow, which keeps the dialog from closing on an empty value.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelDialog();
                    }
                });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setView(view);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog is shown, which is why this is
                // done in the show listener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CharSequence value = mEditText.getText();
                        if (isValid(value)) {
                            if (mListener != null) {
                                returnValue(value);
                            }
                            // The dialog is dismissed after valid input even when no listener is
                            // set.
                            dialog.dismiss();
                        }
                    }

                    protected boolean isValid(CharSequence value) {
                        if (!TextUtils.isEmpty(value)) {
                            mEditText.setError(null);
                            return true;
                        } else {
                            mEditText.setError(getString(R.string.validation_value_empty));
                            return false;
                        }
                    }

                    protected void returnValue(CharSequence value) {
                        mListener.onValueTyped(value);
                    }
                });
            }
        });
        return dialog;
    }

    protected void readArgumentsAndFill(Bundle savedInstanceState) {
        Bundle arguments;
        if (savedInstanceState == null) {
            arguments = getArguments();
        } else {
            arguments = savedInstanceState;
        }
        if (arguments != null) {
            readInputType(arguments);
            if (arguments.containsKey("value")) {
                mEditText.setText(arguments.getCharSequence("value"));
                // Puts the cursor at the end of the prefilled text.
                mEditText.setSelection(mEditText.getText().length());
            }
            mValueToReturnOnCancel = arguments.getString("valueToReturnOnCancel", null);
            mTitleResid = arguments.getInt("title", R.string.enter_item);
        }
    }

    private void readInputType(Bundle bundleToUse) {
        // Numbers-only takes precedence over caps lock. Caps flags are ORed into the layout's
        // existing input type. Word capitalisation is the default.
        if (bundleToUse.getBoolean("numbers_only", false)) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (bundleToUse.getBoolean("caps_lock", false)) {
            mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity becomes the listener only if it implements the interface. Otherwise
        // setDialogListener supplies it. onDetach clears it either way.
        if (activity instanceof IAddNewDialogListener) {
            mListener = (IAddNewDialogListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Passes the stored cancel value, which is null if none was given.
     */
    protected void cancelDialog() {
        if (mListener != null) {
            mListener.onDialogCanceled(mValueToReturnOnCancel);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the soft keyboard as soon as the dialog window appears.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
