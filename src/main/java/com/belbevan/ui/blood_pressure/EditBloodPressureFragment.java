/*
 * Edits a blood pressure log shown as a sentence with tappable systolic and diastolic values.
 * Tapping a value opens a number picker, and its result arrives as an EventBus event that is
 * written into the field chosen before the picker opened. New logs start from the previous log's
 * values when both are present, and otherwise from 100 over 70. The form always passes validation.
 */
package com.belbevan.ui.blood_pressure;

import android.util.Log;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;
import com.belbevan.ui.common.fragments.pickers.NumberDialogFragment;

public class EditBloodPressureFragment extends AbstractEditCardViewFragment<Prescription> {
    private static final String TAG = EditBloodPressureFragment.class.getSimpleName();

    // Tells the picker result handler which pressure value is being edited
    private static boolean mSelectingSystolic;

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.BLOOD_PRESSURE_LOG;
    }

    @Override
    protected boolean shouldFetchPreviousLog() {
        // Only new logs are prefilled from the previous one; editing keeps the stored values.
        return !isEditMode();
    }

    @Override
    public boolean isValidForm(boolean showErrors) {
        return true;
    }

    protected Class<? extends IEditableItem> getEditableItemClass() {
        return OALog.class;
    }

    @Override
    public boolean onSpanClicked(final String url) {
        // The base class gets the first chance at the link; only links it leaves unhandled are
        // matched here, and any other url returns false.
        boolean processed = super.onSpanClicked(url);
        if (!processed) {
            if (url.equals("oa://systolic")) {
                onSystolicClicked();
                processed = true;
            }
            else if (url.equals("oa://diastolic")) {
                onDiastolicClicked();
                processed = true;
            }
        }
        return processed;
    }

    private void onDiastolicClicked() {
        // This must be set before the picker opens, because the result event carries only the
        // number and not which field it belongs to.
        mSelectingSystolic = false;
        showPickerDialog(getEditableItem().getDiastolic(), R.string.select_diastolic_pressure);
    }

    private void onSystolicClicked() {
        mSelectingSystolic = true;
        showPickerDialog(getEditableItem().getSystolic(), R.string.select_systolic_pressure);
    }

    private void showPickerDialog(int presetValue, int titleResId) {
        // The tag check stops a second picker from stacking if a value is tapped again while one
        // is open. The picker range is 20 to 230.
        if (!numberPickerIsDisplayed()) {
            final NumberDialogFragment quantityPickerDialogFragment = NumberDialogFragment.newInstance(20, 230, presetValue,
                                                                                                           titleResId);
            quantityPickerDialogFragment.show(getChildFragmentManager(), "quantity_picker_tag");
        }
    }

    private boolean numberPickerIsDisplayed() {
        return getChildFragmentManager().findFragmentByTag("quantity_picker_tag") != null;
    }

    @Override
    protected String createPhrase() {
        final String format;
        if (isEditMode()) {
            format = getString(R.string.edit_blood_non_editable_time);
        }
        else {
            format = getString(R.string.edit_blood_spontaneous_editable_time);
        }
        // The getters below also fill in missing values, so building the phrase for an empty item
        // stores 100 and 70 on it and shows 100 over 70.
        return String.format(format, getTime(), getSystolicValue(), getDiastolicValue());
    }

    private String getSystolicValue() {
        if (getEditableItem().getSystolic() == null) {
            getEditableItem().setSystolic(100);
        }
        return getEditableItem().getSystolic().toString();
    }

    private String getDiastolicValue() {
        if (getEditableItem().getDiastolic() == null) {
            getEditableItem().setDiastolic(70);
        }
        return getEditableItem().getDiastolic().toString();
    }

    @Override
    protected void onPreviousLogLoaded(OALog result) {
        // Both values must be present: a previous log with only a systolic value is ignored
        // entirely, and the defaults stay in place.
        if (result != null && getEditableItem() != null && result.getSystolic() != null && result.getDiastolic() != null) {
            getEditableItem().setSystolic(result.getSystolic());
            getEditableItem().setDiastolic(result.getDiastolic());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NumberDialogFragment.NumberPickerResult numberPickerResult) {
        Log.d(TAG, "Number picker received, canceled = " + numberPickerResult.canceled);
        // A canceled picker leaves the item unchanged. Otherwise the value goes to the field
        // flagged by mSelectingSystolic, and fillText is called to redraw the sentence.
        if (getEditableItem() != null && !numberPickerResult.canceled) {
            Log.d(TAG, "Number picker result: " + numberPickerResult.result);
            if (mSelectingSystolic) {
                getEditableItem().setSystolic(numberPickerResult.result);
            }
            else {
                getEditableItem().setDiastolic(numberPickerResult.result);
            }
            fillText();
        }
    }
}
