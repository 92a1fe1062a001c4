/*
 * Asks for a weight in a dialog and hands it back as a WeightPickerResult posted on the default
 * EventBus. The starting weight and unit travel in the fragment arguments. On each resume they are
 * read back, a nonzero start becomes the input hint, and the keyboard opens on the input. OK
 * validates, falls back to the start value when the field is empty, turns a comma into a dot and
 * posts the parsed float; both buttons hide the keyboard before dismissing.
 */
package com.belbevan.ui.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;

import de.greenrobot.event.EventBus;

public class WeightSelectorDialogFragment extends BaseDialogFragment {

    /**
     * A single shared filter array that allows one digit after the decimal separator.
     */
    private final static InputFilter[] WEIGHT_FILTER = new InputFilter[]{new DecimalDigitsInputFilter(1)};

    @Bind(R.id.edit_weight_input)
    EditText mWeightInput;
    private OALog.WEIGHT_UNIT mWeightUnit;
    float mInitialValue;


    /**
     * The start value and unit are kept in the arguments, which survive fragment recreation, and
     * readInitialValue reads them back.
     */
    public static WeightSelectorDialogFragment newInstance(float initialValue, OALog.WEIGHT_UNIT weightUnit) {
        WeightSelectorDialogFragment fragment = new WeightSelectorDialogFragment();
        Bundle args = new Bundle();
        args.putFloat("weight_previous_value", initialValue);
        args.putSerializable("extra_weight_unit", weightUnit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_weight)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (validateWeight()) {
                            // An empty field takes the start value shown as the hint, so a start
                            // of 80.0 with no typing posts 80.0.
                            CharSequence weight = !TextUtils.isEmpty(mWeightInput.getText()) ? mWeightInput.getText() : String.valueOf(mInitialValue);
                            try {
                                // Replacing the comma lets comma-decimal input parse, so "72,5"
                                // becomes 72.5.
                                EventBus.getDefault().post(new WeightPickerResult(Float.valueOf(weight.toString().replace(',', '.'))));
                            } catch (NumberFormatException e) {
                                // A lone separator is not a number, so no result is posted.
                            }
                            hideKeyboard();
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                        dialog.dismiss();
                    }
                })
                .setView(inflateView(LayoutInflater.from(getActivity()), null, R.layout.fragment_type_weight));
        return dialogBuilder.create();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWeightInput.getWindowToken(), 0);
    }

    private boolean validateWeight() {
        boolean valid;
        // Empty input is an error only when there is also no hint, which happens when the start
        // value was 0.
        if (TextUtils.isEmpty(mWeightInput.getText()) && TextUtils.isEmpty(mWeightInput.getHint())) {
            mWeightInput.setError(getString(R.string.validation_value_empty));
            valid = false;
        } else {
            mWeightInput.setError(null);
            valid = true;
        }
        return valid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filter is set here because the bound input exists only once the view has been
        // created.
        mWeightInput.setFilters(WEIGHT_FILTER);
    }

    /**
     * This runs on every resume, so the hint is rebuilt from the arguments each time; a start of 0
     * leaves the hint unset.
     */
    protected void readInitialValue() {
        if (getArguments() != null) {
            mWeightUnit = (OALog.WEIGHT_UNIT) getArguments().getSerializable("extra_weight_unit");
            mInitialValue = getArguments().getFloat("weight_previous_value", 0);
            if (mInitialValue != 0) {
                mWeightInput.setHint(OALog.WEIGHT_FORMAT_LOCALIZED.format(mInitialValue) + " " + mWeightUnit.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Manually open keyboard when the dialog resumes
        readInitialValue();
        // Posting defers the keyboard request until the input is attached, and the cursor then
        // moves to the end of any typed text.
        mWeightInput.post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mWeightInput, 0);
                mWeightInput.requestFocus();
                mWeightInput.setSelection(mWeightInput.getText().length());
            }
        });
    }

    /**
     * It rejects a change by returning the empty string and accepts it unchanged by returning
     * null. It inspects the existing text rather than the result; a deletion still works when
     * rejected, because its replacement was empty anyway.
     */
    static class DecimalDigitsInputFilter implements InputFilter {

        private final int decimalDigits;
        private final SpannableString dot = new SpannableString(".");

        public DecimalDigitsInputFilter(int decimalDigits) {
            this.decimalDigits = decimalDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String additionError = "";
            int dotPos = -1;
            int len = dest.length();
            // It finds the first dot or comma in the current text, and either one counts as the
            // decimal separator.
            for (int i = 0; i < len; i++) {
                char c = dest.charAt(i);
                if (c == '.' || c == ',') {
                    dotPos = i;
                    break;
                }
            }
            // Without a separator, three or more existing characters admit only a dot, and more
            // than four characters admit nothing. For example, "185" accepts "." but not "6", and
            // "185.5" accepts nothing.
            if (dotPos < 0 && !TextUtils.equals(source, dot) && len >= 3 || len > 4) {
                return additionError;
            }

            if (dotPos >= 0) {
                // A second separator is refused once one exists.
                if (source.equals(".") || source.equals(",")) {
                    return additionError;
                }
                // Edits ending at or before the separator change the whole-number part and pass,
                // having already met the length check above.
                if (dend <= dotPos) {
                    return null;
                }
                // len minus dotPos counts the separator plus the decimals. With one decimal digit
                // allowed, "72." gives 1 and accepts a digit, while "72.5" gives 2 and refuses
                // another.
                if (len - dotPos > decimalDigits) {
                    return additionError;
                }

            }

            return null;
        }
    }

    /**
     * Event payload holding the number as entered or taken from the start value, with no unit
     * conversion applied in this dialog.
     */
    static class WeightPickerResult {
        public final float weight;

        public WeightPickerResult(float weight) {
            this.weight = weight;
        }
    }
}
