/*
 * Picker dialog that shows a list of strings and posts the chosen one on the default EventBus as a
 * TextPickerResult. The strings, the starting index and an optional title id are passed as
 * fragment arguments. The selected index is saved under the initial-position key, so recreation
 * restores it instead of the argument.
 */
package com.belbevan.ui.common.fragments.pickers;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

public class TextPickerDialogFragment extends BaseNumberPickerDialogFragment {

    private String[] mValues;
    private int mCurrentPosition;
    private int mTitleResId;

    public static TextPickerDialogFragment newInstance(String[] valuesToDisplay, int initialPosition) {
        // A title id of 0 makes the base dialog show no title.
        return newInstance(valuesToDisplay, initialPosition, 0);
    }

    public static TextPickerDialogFragment newInstance(String[] valuesToDisplay, int initialPosition, int titleResId) {
        TextPickerDialogFragment numdialog = new TextPickerDialogFragment();
        // An empty list would give the picker a maximum of -1.
        if (valuesToDisplay.length == 0) {
            throw new IllegalArgumentException("Values to display can't be empty");
        }
        Bundle args = new Bundle();
        args.putStringArray("values_to_display", valuesToDisplay);
        args.putInt("initial_position", initialPosition);
        args.putInt("arg_title", titleResId);
        numdialog.setArguments(args);
        return numdialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentPosition = getArguments().getInt("initial_position");
            mTitleResId = getArguments().getInt("arg_title");
            mValues = getArguments().getStringArray("values_to_display");
        }
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("initial_position");
        }
    }

    @Override
    protected int getTitleResId() {
        return mTitleResId;
    }

    @Override
    protected void onDoneClicked() {
        // The picker value indexes straight into mValues, since those strings are its displayed
        // values.
        TextPickerResult textPickerResult = new TextPickerResult(mValues[mNumberPicker.getValue()]);
        EventBus.getDefault().post(textPickerResult);
        dismiss();
    }

    @Override
    protected void onNumberPickerCreated() {
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(mValues.length - 1);
        mNumberPicker.setDisplayedValues(mValues);
        // Index 0 is skipped since the picker already sits at its minimum of 0.
        if (mCurrentPosition != 0) {
            mNumberPicker.setValue(mCurrentPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("initial_position", mNumberPicker.getValue());
    }

    public static class TextPickerResult {
        public String result;

        TextPickerResult(String result) {
            this.result = result;
        }
    }

}
