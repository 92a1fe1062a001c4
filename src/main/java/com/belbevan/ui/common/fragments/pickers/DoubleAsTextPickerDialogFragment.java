/*
 * Picker dialog that lets the user choose one of a list of doubles, each shown as text built from
 * a format string. The chosen double is posted on the default EventBus as a DoublePickerResult.
 * The list, the singular and plural format strings and the starting index travel in the fragment
 * arguments. The current index is saved under the same key as the initial position, so after
 * recreation the saved index in onCreate overrides the argument.
 */
package com.belbevan.ui.common.fragments.pickers;

import android.os.Bundle;
import android.text.TextUtils;

import com.belbevan.model.medications.MedicationFormManager;

import de.greenrobot.event.EventBus;

public class DoubleAsTextPickerDialogFragment extends BaseNumberPickerDialogFragment {

    private int mCurrentPosition;
    private double[] mValues;
    private String mUnformatedString;
    private String mPluralUnformatedString;

    public static DoubleAsTextPickerDialogFragment newInstance(String unformatedString, String pluralUnformatedString, double[] valuesToDisplay, int initialPosition) {
        DoubleAsTextPickerDialogFragment numdialog = new DoubleAsTextPickerDialogFragment();
        // Rejected here because onNumberPickerCreated sets the maximum to length - 1, which would
        // be -1.
        if (valuesToDisplay.length == 0) {
            throw new IllegalArgumentException("Values to display can't be empty");
        }
        // Only the singular format string is checked here.
        if (TextUtils.isEmpty(unformatedString)) {
            throw new IllegalArgumentException("UnformatedString can't be empty");
        }
        Bundle args = new Bundle();
        args.putString("unformated_string", unformatedString);
        args.putString("plural_unformated_string", pluralUnformatedString);
        args.putDoubleArray("values_to_display", valuesToDisplay);
        args.putInt("initial_position", initialPosition);
        numdialog.setArguments(args);
        return numdialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentPosition = getArguments().getInt("initial_position");
            mValues = getArguments().getDoubleArray("values_to_display");
            mUnformatedString = getArguments().getString("unformated_string");
            mPluralUnformatedString = getArguments().getString("plural_unformated_string");
        }
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("initial_position");
        }
    }

    @Override
    protected void onNumberPickerCreated() {
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(mValues.length - 1);

        String[] stringsToDisplay = new String[mValues.length];
        for (int i = 0; i < stringsToDisplay.length; ++i) {
            // Exactly 1 uses the singular format and any other value uses the plural one. Example:
            // with values {0.5, 1, 2}, index 1 gets the singular text and indexes 0 and 2 get the
            // plural text.
            if (mValues[i] == 1) {
                stringsToDisplay[i] = String.format(mUnformatedString, MedicationFormManager.AMOUNT_FORMAT_LOCALIZED.format(mValues[i]));
            } else {
                stringsToDisplay[i] = String.format(mPluralUnformatedString, MedicationFormManager.AMOUNT_FORMAT_LOCALIZED.format(mValues[i]));
            }
        }

        mNumberPicker.setDisplayedValues(stringsToDisplay);
        // Position 0 already matches the picker's value after setMinValue(0), so it is not set
        // again.
        if (mCurrentPosition != 0) {
            mNumberPicker.setValue(mCurrentPosition);
        }
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onDoneClicked() {
        // The picker value is an index into mValues, because the displayed strings map one-to-one
        // onto it.
        EventBus.getDefault().post(new DoublePickerResult(mValues[mNumberPicker.getValue()]));
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("initial_position", getValue());
    }

    private int getValue() {
        return mNumberPicker.getValue();
    }

    public static class DoublePickerResult {
        public double result;

        DoublePickerResult(double result) {
            this.result = result;
        }
    }
}
