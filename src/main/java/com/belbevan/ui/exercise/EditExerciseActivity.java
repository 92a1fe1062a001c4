/*
 * Hosts EditExerciseFragment to add or edit an exercise log. In edit mode onDone always hands the
 * log to the base class. When adding, it does so only if no locally undeleted ExerciseLog falls on
 * the same UTC day, so at most one new exercise can be added per day this way.
 */
package com.belbevan.ui.exercise;

import android.support.v4.app.Fragment;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.common.log.BaseEditLogActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EditExerciseActivity extends BaseEditLogActivity<EditExerciseFragment> {

	@Override
	protected Fragment instantiateFragment() {
		return new EditExerciseFragment();
	}

	@Override
	protected ILoggableItem.LOGGABLE_TYPE getType() {
		return ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG;
	}

	@Override
	protected void onDone(OALog oaLog) {
		// When adding is refused, nothing happens and the form stays open.
		if (isEditMode() || canLogNewExercise(oaLog)) {
			super.onDone(oaLog);
		}
	}

	private boolean canLogNewExercise(OALog oaLog) {
		// A log at 14:30 UTC is checked against 00:00:00.000 to 23:59:59.999 of that UTC day, and
		// between includes both ends.
		DateTime logDate = new DateTime(oaLog.getHappenedAt(), DateTimeZone.UTC).withTimeAtStartOfDay();
		long logsCount = OAGreenDao.getDaoSession(this).getOALogDao().queryBuilder()
				.where(OALogDao.Properties.IsDeletedLocally.eq(false),
						OALogDao.Properties.Type.eq("ExerciseLog"),
						OALogDao.Properties.HappenedAt.between(logDate.getMillis(),
								logDate.withTime(23, 59, 59, 999).getMillis())).count();

		return logsCount == 0;
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Log exercise";
	}
}
