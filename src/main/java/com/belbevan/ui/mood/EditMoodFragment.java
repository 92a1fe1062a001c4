/*
 * Edits one mood log as a card whose phrase is built from the chosen mood and the time. Tapping
 * the quantity opens SelectMoodDialogFragment. A MOOD event then stores the choice and rebuilds
 * the text. A form counts as valid only once an amount is set.
 */
package com.belbevan.ui.mood;

import android.text.TextUtils;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;
import com.belbevan.utils.OALogUtils;
import com.belbevan.utils.ToastUtils;

public class EditMoodFragment extends AbstractEditCardViewFragment<Prescription> {

    @Override
    protected String createPhrase() {
        String mood;
        // A null mood skips the vowel check and takes the plain template. The vowel template is
        // used only when a mood is set and OALogUtils reports that it starts with a vowel.
        if (getEditableItem().getMood() != null && OALogUtils.moodStartsWithVowel(getActivity(), getEditableItem().getMood())) {
            mood = getString(R.string.edit_mood_spontaneous_editable_time_vowel);
        } else {
            mood = getString(R.string.edit_mood_spontaneous_editable_time);
        }
        return String.format(mood, getAmount(), getTime());
    }

    private CharSequence getAmount() {
        // With no amount, the placeholder is formatted with an empty string and trimmed, so
        // leftover spaces are dropped. Otherwise the placeholder wraps the human-readable amount.
        return TextUtils.isEmpty(getEditableItem().getAmount()) ? getString(R.string.mood_placeholder, "").trim() : getString(R.string.mood_placeholder, getEditableItem().getHumanAmount(getActivity()));
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.MOOD_LOG;
    }

    @Override
    protected boolean shouldFetchPreviousLog() {
        return false;
    }

    @Override
    public boolean isValidForm(boolean showErrors) {
        // validates if mood is inserted
        boolean valid = true;

        // Validity depends only on the amount being non-empty. The alert toast appears only when
        // showErrors is true, so callers can check the form silently.
        if (TextUtils.isEmpty(getEditableItem().getAmount())) {
            if (showErrors) {
                ToastUtils.showMessage(getActivity(), R.string.validate_mood_empty, ToastUtils.ToastStyle.ALERT);
            }
            valid = false;
        }

        return valid;
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return OALog.class;
    }

    @Override
    protected void onQuantityClicked() {
        SelectMoodDialogFragment selectMoodDialog = SelectMoodDialogFragment
                .newInstance();

        selectMoodDialog.show(getChildFragmentManager(),
                "select_mood_tag");
    }

    /**
     * Handles a MOOD event such as the one SelectMoodDialogFragment posts. It stores the mood on
     * the editable item and refills the text, so the phrase and the vowel choice update at once.
     */
    public void onEventMainThread(OALog.MOOD mood) {
        getEditableItem().setMood(mood);
        fillText();
    }

}
