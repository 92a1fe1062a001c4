/*
 * Adapts the shared reminder editor to therapies. It takes its frequency choices from the
 * therapy_frequencies array, turns off the time fragments, and shows the therapy_daily text for
 * the x-times-a-day option whatever the count. It asks for times per day only when the reminder is
 * every-X-days and the base class rule also agrees.
 */
package com.belbevan.ui.therapy;

import android.os.Bundle;

import com.belbevan.R;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.reminder.EditReminderFragment;

public class EditTherapyReminderFragment extends EditReminderFragment {
    public static EditTherapyReminderFragment newInstance(OAReminder reminder, boolean isEditMode) {
        EditTherapyReminderFragment fragment = new EditTherapyReminderFragment();
        Bundle args = createArguments(reminder, isEditMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getArrayResId() {
        return R.array.therapy_frequencies;
    }

    @Override
    protected boolean shouldDisplayTimeFragments() {
        return false;
    }

    @Override
    protected void updateXTimesADayFrequencyText(int xValue) {
        // xValue is ignored, so a count of 3 still shows the daily text.
        setFrequencyValue(getString(R.string.therapy_daily));
    }

    @Override
    protected boolean shouldAskTimesPerDay(int newPosition) {
        // When the reminder is not every-X-days, this always answers false, whatever position is
        // selected.
        return getEditableItem().isEveryXDays() ? super.shouldAskTimesPerDay(newPosition) : false;
    }

}
