/*
 * Picker dialog for a whole number within a range that defaults to 1..8, posting the chosen number
 * on the default EventBus as a NumberPickerResult. The factories clamp the start value into the
 * range before storing it in the arguments. onCreate then reads the range, title and start value,
 * and a value saved on recreation replaces the start value.
 */
package com.belbevan.ui.common.fragments.pickers;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

public class NumberDialogFragment extends BaseNumberPickerDialogFragment {

    private static final String TAG = NumberDialogFragment.class.getSimpleName();
    private int mMaxValue = 8;
    private int mMinValue = 1;
    private int currentValue;
    private int titleResId;
    NumberPickerResult mNumberPickerResult;

    public static NumberDialogFragment newInstance(int initValue, int titleResId) {
        NumberDialogFragment numdialog = new NumberDialogFragment();
        Bundle args = new Bundle();
        // This variant stores no range, so onCreate falls back to 1 and 8, the same bounds used to
        // clamp here.
        args.putInt("initValue", ensureValueIsInRange(initValue, 1, 8));
        args.putInt("extra_title", titleResId);
        numdialog.setArguments(args);
        return numdialog;
    }

    public static NumberDialogFragment newInstance(int minValue, int maxValue, int initValue, int titleResId) {
        NumberDialogFragment numdialog = new NumberDialogFragment();
        Bundle args = new Bundle();
        args.putInt("minValue", minValue);
        args.putInt("maxValue", maxValue);
        args.putInt("extra_title", titleResId);
        args.putInt("initValue", ensureValueIsInRange(initValue, minValue, maxValue));
        numdialog.setArguments(args);
        return numdialog;
    }

    private static int ensureValueIsInRange(int initValue, int minValue, int maxValue) {
        // Clamps to [minValue, maxValue], assuming minValue <= maxValue. Example with 1..8: 0
        // becomes 1, 12 becomes 8 and 5 stays 5.
        return initValue < minValue ? minValue : initValue > maxValue ? maxValue : initValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentValue = getArguments().getInt("initValue");
            titleResId = getArguments().getInt("extra_title");
            mMinValue = getArguments().getInt("minValue", 1);
            mMaxValue = getArguments().getInt("maxValue", 8);
        }

        if (savedInstanceState != null) {
            currentValue = savedInstanceState.getInt("CurrentValue");
        }
    }

    private int getValue() {
        return mNumberPicker.getValue();
    }

    @Override
    public int getTitleResId() {
        return titleResId;
    }

    @Override
    protected void onNumberPickerCreated() {
        mNumberPicker.setMinValue(mMinValue);
        mNumberPicker.setMaxValue(mMaxValue);
        // The range is set before the value so the value is applied within the final bounds.
        mNumberPicker.setValue(currentValue);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CurrentValue", getValue());
    }

    @Override
    protected void onDoneClicked() {
        currentValue = getValue();
        mNumberPickerResult = new NumberPickerResult();
        // canceled stays false here, and Cancel posts no result at all.
        mNumberPickerResult.result = currentValue;
        EventBus.getDefault().post(mNumberPickerResult);
        dismiss();
    }

    public static class NumberPickerResult {
        public int result;
        public boolean canceled;
    }
}
