/*
 * Shows the weekly exercise report. onCreate sets the layout, adds the report fragment under a tag
 * on first creation only, and applies a full-screen background. The background position is saved
 * and reused when the activity is recreated. Done asks the fragment to save the report and then
 * closes the screen.
 */
package com.belbevan.ui.exercise;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.ui.common.BaseLoggedInActivity;
import com.belbevan.utils.FormUtils;

import java.util.List;

import org.joda.time.DateTimeConstants;

public class ExerciseWeeklyReportActivity extends BaseLoggedInActivity {


	@Bind(R.id.form_background) protected ImageView mBackgroundContainer;

	// the position of full-screen background
	private int mBackgroundPosition;
	List<DateTimeConstants> mActiveDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_week_exercise_report);

		// After recreation the fragment manager restores the fragment under the same tag, which is
		// the tag onDoneClicked looks up.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.exercisereport_fragment_container, ExerciseWeeklyReportFragment.newInstance(mActiveDays), "exercise_report_tag")
					.commit();
		}
		setFullscrenBackground(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity reapplies the same background position.
		outState.putInt("bg_position", mBackgroundPosition);
	}

	private void setFullscrenBackground(Bundle savedInstanceState) {
		// Both branches store the position FormUtils returns; only the second passes the saved
		// position back in.
		if (savedInstanceState == null) {
			mBackgroundPosition = FormUtils.setFullscrenBackground(mBackgroundContainer);
		} else {
			mBackgroundPosition = FormUtils.setFullscrenBackground(mBackgroundContainer,
					savedInstanceState.getInt("bg_position"));
		}
	}

	@OnClick(R.id.exercisereport_done) void onDoneClicked(){
		((ExerciseWeeklyReportFragment)getSupportFragmentManager().findFragmentByTag("exercise_report_tag")).saveReport();
		finish();
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "Exercise weekly report";
	}
}
