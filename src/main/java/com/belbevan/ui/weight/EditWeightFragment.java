/*
 * Edits a weight log inside the shared card editor. The amount is shown in a sentence built from
 * time, amount and unit abbreviation, and tapping the quantity opens WeightSelectorDialogFragment.
 * The picked value returns as a WeightPickerResult event; it is stored on the editable item with
 * the locale unit, and the text is rebuilt. For new logs, the previous weight log prefills the
 * amount after conversion into the locale unit.
 */
package com.belbevan.ui.weight;

import android.text.TextUtils;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;
import com.belbevan.utils.ToastUtils;

public class EditWeightFragment extends AbstractEditCardViewFragment<Prescription> {

    @Override
    protected void onPreviousLogLoaded(OALog result) {
        // The previous log is copied only if it has a non-empty amount and a known unit, and its
        // value is converted from that stored unit into the locale unit.
        if (result != null && getEditableItem() != null && !TextUtils.isEmpty(result.getAmount()) && result.getWeightUnit() != null) {
            getEditableItem().setAmount(OALog.WEIGHT_UNIT.transformValue(result.getWeightUnit(), WeightUtils.getWeightUnit(), result.getAmountAsFloat()));
        }
    }

    @Override
    protected String createPhrase() {
        String unformattedString = getString(R.string.edit_weight_spontaneous_editable_time);
        return String.format(unformattedString, getTime(), getAmount(), getWeightAbbreviation());
    }

    private CharSequence getWeightAbbreviation() {
        // An item without units gets the locale unit as a side effect of building the phrase. The
        // abbreviation returned always comes from the locale, not from the stored units.
        if (TextUtils.isEmpty(getEditableItem().getUnits())) {
            getEditableItem().setUnits(WeightUtils.getWeightUnit().toString());
        }
        return WeightUtils.getWeightAbbreviation(getActivity()).toString();
    }

    private CharSequence getAmount() {
        CharSequence weightUnits;
        // A new spontaneous log without an amount shows the unit word as a placeholder instead of
        // a number. Otherwise an empty amount is seeded from getWeight, so later display and
        // validation see a value.
        if (isSpontaneousLog() && TextUtils.isEmpty(getEditableItem().getAmount())) {
            weightUnits = WeightUtils.getWeightUnits(getActivity());
        } else {
            if (TextUtils.isEmpty(getEditableItem().getAmount())) {
                getEditableItem().setAmount(String.valueOf(getWeight()));
            }
            weightUnits = String.valueOf(getEditableItem().getHumanAmount(getActivity()));
        }
        return weightUnits;
    }

    @Override
    public boolean isValidForm(boolean showErrors) {
        boolean valid;
        // Only emptiness is checked here, and the shape of the number is left to the picker's
        // input filter.
        if (TextUtils.isEmpty(getEditableItem().getAmount())) {
            if (showErrors) {
                ToastUtils.showMessage(getActivity(), R.string.validate_weight_empty, ToastUtils.ToastStyle.ALERT);
            }
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onQuantityClicked() {
        // The picker starts at the current weight in locale units, or at 190 lb or 80 kg when no
        // amount is set.
        WeightSelectorDialogFragment weightSelectorFragment =
                WeightSelectorDialogFragment.newInstance(getWeight(), WeightUtils.getWeightUnit());
        weightSelectorFragment.show(getChildFragmentManager(), "quantity_picker_tag");
    }

    private float getWeight() {
        return getEditableItem() != null && !TextUtils.isEmpty(getEditableItem().getAmount())
                && getEditableItem().getWeightUnit() != null
                ? OALog.WEIGHT_UNIT.transformValue(getEditableItem().getWeightUnit(), WeightUtils.getWeightUnit(),
                getEditableItem().getAmountAsFloat())
                : WeightUtils.getDefaultWeight();
    }

    /**
     * This handler receives the picker event on the main thread. The float is stored as its
     * string, so 72.5 becomes "72.5", and the units are set to the locale unit to match the value.
     */
    public void onEventMainThread(WeightSelectorDialogFragment.WeightPickerResult weightPickerResult) {
        if (getEditableItem() != null) {
            getEditableItem().setAmount(String.valueOf(weightPickerResult.weight));
            getEditableItem().setUnits(WeightUtils.getWeightUnit().toString());
            fillText();
        }
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.WEIGHT_LOG;
    }

    @Override
    protected boolean shouldFetchPreviousLog() {
        // Prefilling from the previous log happens only for new logs, so editing an existing log
        // never overwrites its amount.
        return !isEditMode();
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return OALog.class;
    }
    
}
