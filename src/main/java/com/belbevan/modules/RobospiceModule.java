/*
 * Provides one shared SpiceManager, bound to OARetrofitSpiceService, to the many services and
 * activities listed as entry points, and pulls in RetrofitModule's bindings through includes. The
 * manager subclasses SpiceManager to change shutdown. When shouldStop is called off the main
 * thread, it first waits until no requests remain waiting to be launched, then stops normally. A
 * call on the main thread skips the wait and stops at once.
 */
package com.belbevan.modules;

import android.os.Looper;
import android.os.SystemClock;

import com.belbevan.async.medications.LocaleWakefulService;
import com.belbevan.async.push.FCMListenerService;
import com.belbevan.async.push.TokenIDListenerService;
import com.belbevan.async.spice.retrofit.OARetrofitSpiceService;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.ResourcesActivity;
import com.belbevan.ui.account.EditAccountActivity;
import com.belbevan.ui.blood_pressure.EditBloodPressureActivity;
import com.belbevan.ui.body.BodyActivity;
import com.belbevan.ui.dose.EditDoseActivity;
import com.belbevan.ui.exercise.EditExerciseActivity;
import com.belbevan.ui.exercise.ExerciseWeeklyReportActivity;
import com.belbevan.ui.login.GoogleAuthLoader;
import com.belbevan.ui.login.InitialActivity;
import com.belbevan.ui.login.LauncherActivity;
import com.belbevan.ui.login.LoginActivity;
import com.belbevan.ui.login.RegisterActivity;
import com.belbevan.ui.medication.EditDosePrescriptionActivity;
import com.belbevan.ui.mood.EditMoodActivity;
import com.belbevan.ui.notification_landing.DosePendingPrescriptionsActivity;
import com.belbevan.ui.notification_landing.ProxyPendingPrescriptionsActivity;
import com.belbevan.ui.notification_landing.SingleTaskDosePendingPrescriptionsActivity;
import com.belbevan.ui.notification_landing.WeightPendingPrescriptionsActivity;
import com.belbevan.ui.pain.EditPainActivity;
import com.belbevan.ui.people.message.ConversationActivity;
import com.belbevan.ui.people.profile.ProfileActivity;
import com.belbevan.ui.people.search.SearchPeopleActivity;
import com.belbevan.ui.settings.SettingsActivity;
import com.belbevan.ui.therapy.EditTherapyLogActivity;
import com.belbevan.ui.therapy.EditTherapyPrescriptionActivity;
import com.belbevan.ui.weight.EditWeightActivity;
import com.octo.android.robospice.SpiceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 *	This module allows to inject everything related with the Robospice asynchronous library
 */
@Module(complete = false, library = true, includes = RetrofitModule.class, injects = {
		SynchronizationService.class, FCMListenerService.class, LauncherActivity.class,
		InitialActivity.class, LoginActivity.class, RegisterActivity.class,
		HealthPlanActivity.class, EditDosePrescriptionActivity.class,
		EditTherapyPrescriptionActivity.class, DosePendingPrescriptionsActivity.class,
		WeightPendingPrescriptionsActivity.class, SingleTaskDosePendingPrescriptionsActivity.class,
		EditWeightActivity.class, EditWeightActivity.class, EditDoseActivity.class,
		EditPainActivity.class, EditExerciseActivity.class, EditTherapyLogActivity.class,
		EditBloodPressureActivity.class, EditMoodActivity.class,
		ExerciseWeeklyReportActivity.class, DiaryActivity.class,
		SearchPeopleActivity.class, ProfileActivity.class, PeopleActivity.class,
		GoogleAuthLoader.class, ConversationActivity.class, ResourcesActivity.class,
		EditAccountActivity.class, SettingsActivity.class, BodyActivity.class,
		ProxyPendingPrescriptionsActivity.class, LocaleWakefulService.class, TokenIDListenerService.class
})
public class RobospiceModule {
	
	// @Singleton makes this method run once per graph, so every holder shares the returned manager
	// and its request queue.
	@Provides
	@Singleton
	SpiceManager provideSpiceManager() {
		// An anonymous subclass, so only shouldStop changes and all request handling is inherited.
		return new SpiceManager(OARetrofitSpiceService.class) {
			// Services queue their requests and stop this shared manager at once. Requests it
			// has not yet handed to the service would wait for its next start, so off the main
			// thread they are handed over first.
			@Override
			public void shouldStop() {
				// The loop ends as soon as any condition fails. On the main thread it never waits,
				// since blocking there would stall the UI. It also stops waiting once the manager
				// is no longer started, and otherwise once getRequestToLaunchCount reaches zero.
				// For example, on a service thread with 3 queued requests, it polls until all 3
				// are handed over, then falls through.
				while (Looper.myLooper() != Looper.getMainLooper() && isStarted()
						&& getRequestToLaunchCount() > 0) {
					// Polls every 10 ms with no upper bound, so the calling thread blocks for as
					// long as requests stay queued and the manager stays started.
					SystemClock.sleep(10);
				}
				// Runs only after the wait, so the normal stop usually finds the launch queue
				// already emptied.
				super.shouldStop();
			}
		};
	}
}
