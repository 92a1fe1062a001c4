/*
 * Edits a pain log through a sentence-style card, where createPhrase builds the text with parts
 * for the pain amount, the body part and the time. Tapping the amount opens
 * PainScaleDialogFragment and tapping the "where" link opens BodyActivity. The chosen values come
 * back as EventBus events, which update the editable item and rebuild the text with fillText. New
 * logs are seeded with the body part of the previous log, and isValidForm requires both an amount
 * and a body part.
 */
package com.belbevan.ui.pain;

import android.content.Intent;
import android.text.TextUtils;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class EditPainFragment extends AbstractEditCardViewFragment<Prescription> {

    private static final String TAG = EditPainFragment.class.getSimpleName();

    public EditPainFragment() {
    }


    @Override
    protected void onPreviousLogLoaded(OALog result) {
        if(!isEditMode() && result != null && getEditableItem() != null && !TextUtils.isEmpty(result.getBody())) {
            getEditableItem().setBody(result.getBody());
        }
    }

    @Override
    public boolean isValidForm(boolean showErrors) {
        // The amount is checked before the body part, so at most one toast appears per call; with
        // showErrors false the check is silent.
        boolean isValid = true;

        if (TextUtils.isEmpty(getEditableItem().getAmount())) {
            if (showErrors) {
                ToastUtils.showMessage(getActivity(), R.string.validate_pain_empty, ToastUtils.ToastStyle.ALERT);
            }
            isValid = false;
        } else if (TextUtils.isEmpty(getEditableItem().getBody())) {
            if (showErrors) {
                ToastUtils.showMessage(getActivity(), R.string.validate_body_empty, ToastUtils.ToastStyle.ALERT);
            }
            isValid = false;
        }

        return isValid;
    }

    @Override
    public boolean onSpanClicked(String url) {
        boolean handled = super.onSpanClicked(url);
        if (!handled && !TextUtils.isEmpty(url)) {
            if (url.equals("oa://where")) {
                onWhereClicked();
                handled = true;
            }
        }
        return handled;
    }

    private void onWhereClicked() {
        startActivity(new Intent(getActivity(), BodyActivity.class));
    }

    @Override
    protected void onQuantityClicked() {
        PainScaleDialogFragment painScaleDialogFragment = PainScaleDialogFragment.newInstance(
                getStartingPain());
        painScaleDialogFragment.show(getChildFragmentManager(), "pain_picker_tag");
    }

    private int getStartingPain() {
        // A missing amount starts the dialog at 0. Otherwise the stored string is parsed and
        // truncated, so it must be numeric; for example, "6.8" gives 6.
        return getEditableItem().getAmount() == null ? 0 : Double.valueOf(getEditableItem().getAmount()).intValue();
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.PAIN_LOG;
    }

    @Override
    protected boolean shouldFetchPreviousLog() {
        return true;
    }

    @Override
    protected String createPhrase() {
        String unformattedString = getString(R.string.edit_pain_spontaneous_editable_time);

        // Fills three placeholders in order: amount, body part and time.
        return String.format(unformattedString, getAmount(), getJoints(), getTime());
    }

    private CharSequence getJoints() {
        return TextUtils.isEmpty(getEditableItem().getBody()) ? getString(R.string.joints) : getEditableItem().getHumanBodyPart(getActivity());
    }

    private CharSequence getAmount() {
        // Shows the generic scale text while no amount is set, and otherwise the item's readable
        // amount.
        return (isSpontaneousLog() && TextUtils.isEmpty(getEditableItem().getAmount())) || TextUtils.isEmpty(getEditableItem().getAmount()) ? getString(R.string.scale) : getEditableItem().getHumanAmount(getActivity());
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return OALog.class;
    }

    public void onEventMainThread(PainScaleDialogFragment.PainScaleDialogResult painResult) {
        // be done with this sticky event
        EventBus.getDefault().removeStickyEvent(painResult);
        // The amount is kept as a string, so a pain value of 7 is stored as "7"; fillText then
        // redraws the phrase.
        getEditableItem().setAmount("" + painResult.painValue);
        fillText();
    }

    public void onEventMainThread(final BodyPart bodyPartSelected) {
        if (bodyPartSelected != null) {
            getEditableItem().setBodyPartKey(bodyPartSelected.getKey());
            fillText();
        }
    }

}
