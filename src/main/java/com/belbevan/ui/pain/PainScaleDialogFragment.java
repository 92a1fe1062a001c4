/*
 * Shows a pain picker in an AlertDialog, made of a seek bar with minus and plus buttons and a
 * label showing the current value. The starting value comes from the arguments set in newInstance
 * and is applied when the view is created. OK posts a PainScaleDialogResult with the chosen value
 * on the default EventBus and then dismisses, while Cancel or any other button only dismisses.
 */
package com.belbevan.ui.pain;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

public class PainScaleDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = PainScaleDialogFragment.class.getSimpleName();

    @Bind(R.id.pain_seekbar)
    SeekBar mSeekBar;
    @Bind(R.id.pain_label)
    TextView mLabel;

    public static PainScaleDialogFragment newInstance(int startingValue) {
        PainScaleDialogFragment fragment = new PainScaleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_starting_value", startingValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View createPainScaleView() {
        // The layout is inflated without a parent because the dialog, not a container, holds it.
        return inflateView(LayoutInflater.from(getActivity()), null, R.layout.dialog_pain_scale);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(android.R.string.ok, this)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, this)
                .setView(createPainScaleView())
                .create();

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This uses mSeekBar and mLabel, so they must already be bound from the view built in
        // onCreateDialog. Returning null keeps that dialog view as the content.
        mSeekBar.setOnSeekBarChangeListener(this);
        if (savedInstanceState == null) {
            // This runs only on first creation. The label is set here directly because
            // onProgressChanged is not called when the starting value equals the current progress,
            // for example 0.
            setProgress(getArguments().getInt("arg_starting_value", 0));
            setLabel(mSeekBar.getProgress());
        }
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE publishes the value, and every other button, such as Cancel, closes
        // without a result.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onDone();
                break;
            default:
                onCancel();
                break;
        }
    }

    private void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    private void setLabel(int progress) {
        mLabel.setText(String.valueOf(convertProgress(progress)));
    }

    @OnClick(R.id.pain_minus)
    void onMinusClicked() {
        // Steps stay within 0..getMax(), and the label follows through onProgressChanged.
        if (mSeekBar.getProgress() > 0) {
            setProgress(mSeekBar.getProgress() - 1);
        }
    }

    @OnClick(R.id.pain_plus)
    void onPlusClicked() {
        if (mSeekBar.getProgress() < mSeekBar.getMax()) {
            setProgress(mSeekBar.getProgress() + 1);
        }
    }

    void onCancel() {
        dismiss();
    }

    void onDone() {
        EventBus.getDefault().post(new PainScaleDialogResult(convertProgress(mSeekBar.getProgress())));
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static class PainScaleDialogResult {
        public int painValue;

        public PainScaleDialogResult(int value) {
            painValue = value;
        }
    }

    public static int convertProgress(Integer progress) {
        // Null maps to 0, and otherwise the progress is used unchanged; for example, 4 stays 4.
        return progress == null ? 0 : progress;
    }

}
