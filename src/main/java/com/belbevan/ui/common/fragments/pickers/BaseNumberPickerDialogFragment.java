/*
 * Base dialog that wraps a single NumberPicker in an AlertDialog with OK and Cancel buttons.
 * Subclasses configure the picker in onNumberPickerCreated, which runs during onCreateDialog after
 * mNumberPicker exists but before it is added to its layout. Subclasses handle OK in
 * onDoneClicked, and any other button dismisses the dialog.
 */
package com.belbevan.ui.common.fragments.pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

public abstract class BaseNumberPickerDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Created anew by each createNumberPicker call, and null until the dialog is built.
     */
    protected NumberPicker mNumberPicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.ok, this).setCancelable(true).setNegativeButton(android.R.string.cancel, this);
        builder.setView(createNumberPicker());
        // A title id of 0 means the dialog has no title.
        if (getTitleResId() != 0) {
            builder.setTitle(getTitleResId());
        }
        return builder.create();
    }

    public FrameLayout createNumberPicker() {
        mNumberPicker = new NumberPicker(getActivity());
        // Blocks focus on the picker's inner text field, so values cannot be typed and are chosen
        // only by scrolling.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPicker.setId(R.id.numberpicker);
        onNumberPickerCreated();
        FrameLayout parent = new FrameLayout(getActivity());
        // Fills the dialog's width, centered, with side margins from general_padding.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = getResources().getDimensionPixelSize(R.dimen.general_padding);
        lp.setMargins(margin, 0, margin, 0);
        parent.addView(mNumberPicker, lp);

        return parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onDoneClicked();
                break;
            default:
                // Cancel and any other button end up here.
                onCancelClicked();
                break;
        }
    }

    public void onCancelClicked() {
        dismiss();
    }

    protected abstract int getTitleResId();

    protected abstract void onDoneClicked();

    protected abstract void onNumberPickerCreated();

}
