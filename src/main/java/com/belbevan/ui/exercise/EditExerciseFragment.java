/*
 * Defines the exercise log form. Its phrase is a string resource with the chosen time filled in,
 * it never reports a validation error, it prefills nothing from a previous log, and it edits OALog
 * items.
 */
package com.belbevan.ui.exercise;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;

public class EditExerciseFragment extends AbstractEditCardViewFragment<Prescription> {

	@Override
	protected String createPhrase() {
		String unformattedString = getString(R.string.edit_exercise_spontaneous_editable_time);
		// getTime() fills the placeholder in the edit_exercise_spontaneous_editable_time string.
		return String.format(unformattedString, getTime());
	}

	@Override
	public boolean isValidForm(boolean displayErrors) {
		// There are no fields to check, so the form never blocks Done; the per-day limit is
		// enforced by EditExerciseActivity instead.
		return true;
	}

	@Override
	protected ILoggableItem.LOGGABLE_TYPE getType() {
		return ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG;
	}

	@Override
	protected boolean shouldFetchPreviousLog() {
		return false;
	}

	@Override
	protected Class<? extends IEditableItem> getEditableItemClass() {
		return OALog.class;
	}

}
