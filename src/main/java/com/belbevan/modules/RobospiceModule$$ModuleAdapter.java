/*
 * Registers RobospiceModule's single SpiceManager provider with the Dagger 1 graph and lists the
 * services, activities and loader that receive members injection through it. INCLUDES pulls in
 * RetrofitModule, so a graph built from this module also carries that module's client, retry
 * policy and endpoint bindings. getBindings wraps provideSpiceManager in an adapter whose get()
 * calls the one module instance passed in.
 */
package com.belbevan.modules;

import com.octo.android.robospice.SpiceManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@link RobospiceModule}.
 *
 * @see Module
 */
public final class RobospiceModule$$ModuleAdapter extends ModuleAdapter<RobospiceModule> {
  /**
   * These keys must stay in step with the injects list on RobospiceModule. ProfileActivity and
   * InitialActivity are also entry points of PeopleModule and ImageModule.
   */
  private static final String[] INJECTS = { "members/com.belbevan.async.synchronization.SynchronizationService", "members/com.belbevan.async.push.FCMListenerService", "members/com.belbevan.ui.login.LauncherActivity", "members/com.belbevan.ui.login.InitialActivity", "members/com.belbevan.ui.login.LoginActivity", "members/com.belbevan.ui.login.RegisterActivity", "members/com.belbevan.ui.HealthPlanActivity", "members/com.belbevan.ui.medication.EditDosePrescriptionActivity", "members/com.belbevan.ui.therapy.EditTherapyPrescriptionActivity", "members/com.belbevan.ui.notification_landing.DosePendingPrescriptionsActivity", "members/com.belbevan.ui.notification_landing.WeightPendingPrescriptionsActivity", "members/com.belbevan.ui.notification_landing.SingleTaskDosePendingPrescriptionsActivity", "members/com.belbevan.ui.weight.EditWeightActivity", "members/com.belbevan.ui.weight.EditWeightActivity", "members/com.belbevan.ui.dose.EditDoseActivity", "members/com.belbevan.ui.pain.EditPainActivity", "members/com.belbevan.ui.exercise.EditExerciseActivity", "members/com.belbevan.ui.therapy.EditTherapyLogActivity", "members/com.belbevan.ui.blood_pressure.EditBloodPressureActivity", "members/com.belbevan.ui.mood.EditMoodActivity", "members/com.belbevan.ui.exercise.ExerciseWeeklyReportActivity", "members/com.belbevan.ui.DiaryActivity", "members/com.belbevan.ui.people.search.SearchPeopleActivity", "members/com.belbevan.ui.people.profile.ProfileActivity", "members/com.belbevan.ui.PeopleActivity", "members/com.belbevan.ui.login.GoogleAuthLoader", "members/com.belbevan.ui.people.message.ConversationActivity", "members/com.belbevan.ui.ResourcesActivity", "members/com.belbevan.ui.account.EditAccountActivity", "members/com.belbevan.ui.settings.SettingsActivity", "members/com.belbevan.ui.body.BodyActivity", "members/com.belbevan.ui.notification_landing.ProxyPendingPrescriptionsActivity", "members/com.belbevan.async.medications.LocaleWakefulService", "members/com.belbevan.async.push.TokenIDListenerService", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Including RetrofitModule makes its bindings part of any graph built from this module. Because
   * complete=false, the remaining dependencies may come from other modules.
   */
  private static final Class<?>[] INCLUDES = { RetrofitModule.class, };

  public RobospiceModule$$ModuleAdapter() {
    // overrides=false, complete=false and library=true, the same flags as the RobospiceModule
    // annotation.
    super(RobospiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public RobospiceModule newModule() {
    return new RobospiceModule();
  }

  @Override public void getBindings(BindingsGroup map, RobospiceModule module) {
    // The only binding this adapter adds; the other types its entry points need come from
    // RetrofitModule or other modules.
    map.contributeProvidesBinding("com.octo.android.robospice.SpiceManager", new ProvideSpiceManagerProvidesAdapter(module));
  }

  /**
   * A {@code Binding<SpiceManager>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on RobospiceModule.
   */
  public static final class ProvideSpiceManagerProvidesAdapter extends ProvidesBinding<SpiceManager> implements Provider<SpiceManager> {
    private final RobospiceModule module;

    public ProvideSpiceManagerProvidesAdapter(RobospiceModule module) {
      // Singleton, so one SpiceManager is created and shared by every injected service and
      // activity, and they all start and stop that same instance.
      super("com.octo.android.robospice.SpiceManager", true, "com.belbevan.modules.RobospiceModule", "provideSpiceManager");
      this.module = module;
      setLibrary(true /* library */);
    }

    @Override public SpiceManager get() {
      return module.provideSpiceManager();
    }
  }
}
