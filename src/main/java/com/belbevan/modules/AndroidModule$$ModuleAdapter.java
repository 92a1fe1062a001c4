package com.belbevan.modules;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.belbevan.async.sensors.SensorsSupport;
import com.belbevan.utils.Connectivity;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer;

/**
 * A manager of modules and their bindings, keyed by method name.
 *
 * @generated
 */
public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  private static final String[] INJECTS = {"members/com.belbevan.OAApplication", "members/com.belbevan.async.synchronization.SynchronizationService", "members/com.belbevan.async.alarms.AlarmIntentService", "members/com.belbevan.async.push.FCMListenerService", "members/com.belbevan.async.sensors.LocationChangeService", "members/com.belbevan.async.sensors.ExerciseAssistantService", "members/com.belbevan.ui.notification_landing.ProxyPendingPrescriptionsActivity", "members/com.belbevan.async.spice.requests.signin.SignInSuccededRequest", "members/com.belbevan.async.spice.requests.signin.GoogleSignInRequest", "members/com.belbevan.async.spice.requests.signin.SignInRequest", "members/com.belbevan.async.spice.requests.account.GetAccountRequest", "members/com.belbevan.async.spice.requests.account.CreateAccountRequest", "members/com.belbevan.async.spice.requests.catalog.GetBodyPartsRequest", "members/com.belbevan.async.spice.requests.catalog.GetMedicationsRequest", "members/com.belbevan.async.spice.requests.catalog.GetTherapiesRequest", "members/com.belbevan.async.spice.requests.logout.LogOutRequest", "members/com.belbevan.async.spice.requests.people.ActionsRequest", "members/com.belbevan.async.spice.requests.people.SearchRequest", "members/com.belbevan.async.spice.requests.message.CreateMessageRequest", "members/com.belbevan.async.spice.requests.oalog.AddEditLogRequest", "members/com.belbevan.async.spice.requests.oalog.AddEditDoseLogRequest", "members/com.belbevan.async.spice.requests.oalog.AddEditTherapyLogRequest", "members/com.belbevan.async.spice.requests.prescription.AddEditPrescriptionRequest", "members/com.belbevan.async.spice.requests.prescription.AddEditTherapyPrescriptionRequest", "members/com.belbevan.async.spice.requests.message.DeleteMessageRequest", "members/com.belbevan.async.spice.requests.oalog.DeleteLogRequest", "members/com.belbevan.async.spice.requests.oalog.DeleteTherapyLogRequest", "members/com.belbevan.async.spice.requests.oalog.DeleteDoseLogRequest", "members/com.belbevan.async.spice.requests.prescription.DeletePrescriptionRequest", "members/com.belbevan.async.spice.requests.message.GetMessagesRequest", "members/com.belbevan.async.spice.requests.oalog.GetLogsRequest", "members/com.belbevan.async.spice.requests.people.FollowedRequest", "members/com.belbevan.async.spice.requests.people.FollowersRequest", "members/com.belbevan.async.spice.requests.people.GetContactRequest", "members/com.belbevan.async.spice.requests.prescription.GetPrescriptionsRequest", "members/com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest", "members/com.belbevan.async.spice.requests.push.GcmRegisterRequest", "members/com.belbevan.async.spice.requests.account.UpdateAccountRequest", "members/com.belbevan.async.spice.requests.oalog.CreatePressureLogRequest", "members/com.belbevan.async.spice.requests.activity.SynchronizationRequest", "members/com.belbevan.async.spice.requests.message.FlagAsReadMessageRequest", "members/com.belbevan.async.spice.requests.catalog.RSSRequest", "members/com.belbevan.ui.DiaryActivity", "members/com.belbevan.async.alarms.ReminderNotificationDisplayer", "members/com.belbevan.async.alarms.AlarmBroadcastReceiver", "members/com.belbevan.ui.people.search.SearchPeopleFragment", "members/com.belbevan.ui.diary.TimelineFragment", "members/com.belbevan.ui.login.LoginFragment", "members/com.belbevan.ui.login.RegisterFragment", "members/com.belbevan.ui.account.EditAccountFragment", "members/com.belbevan.ui.therapy.VideoPlaceholderFragment", "members/com.belbevan.ui.calendar.CalendarFragmentHolder", "members/com.belbevan.ui.login.InitialActivity", "members/com.belbevan.ui.people.message.ConversationActivity", "members/com.belbevan.ui.PeopleActivity", "members/com.belbevan.ui.people.profile.action_fragments.InMyTeamFragment", "members/com.belbevan.ui.people.profile.action_fragments.InHisTeamPatientFragment", "members/com.belbevan.ui.people.profile.action_fragments.NoTeamFragment", "members/com.belbevan.ui.people.profile.action_fragments.ProTeamRequestReceivedFragment", "members/com.belbevan.ui.people.profile.action_fragments.ProTeamRequestSentFragment", "members/com.belbevan.ui.people.profile.action_fragments.ProTeamFragment", "members/com.belbevan.ui.today.TodayPressureFragment", "members/com.belbevan.ui.people.MyTeamFragment", "members/com.belbevan.ui.resources.NewsFragment", "members/com.belbevan.ui.common.views.SearchAutocompleteTextView", };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public AndroidModule$$ModuleAdapter() {
    super(AndroidModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, false /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup bindings, AndroidModule module) {
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.AlarmManager", new ProvideAlarmManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.NotificationManager", new ProvideNotificationManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer", new ProvideNotificationDisplayerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.belbevan.utils.Connectivity", new ProvideConnectivityProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.belbevan.async.sensors.SensorsSupport", new ProvideSensorsSupportProvidesAdapter(module));
    bindings.contributeProvidesBinding("java.lang.Boolean", new ProvideAreTestsRunningProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.android.gms.analytics.GoogleAnalytics", new ProvideGoogleAnalyticsProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideGoogleAnalyticsProvidesAdapter extends ProvidesBinding<GoogleAnalytics> implements Provider<GoogleAnalytics> {
    private final AndroidModule module;

    public ProvideGoogleAnalyticsProvidesAdapter(AndroidModule module) {
      super("com.google.android.gms.analytics.GoogleAnalytics", false, "com.belbevan.modules.AndroidModule", "provideGoogleAnalytics");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public GoogleAnalytics get() {
      return module.provideGoogleAnalytics();
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideAreTestsRunningProvidesAdapter extends ProvidesBinding<Boolean> implements Provider<Boolean> {
    private final AndroidModule module;

    public ProvideAreTestsRunningProvidesAdapter(AndroidModule module) {
      super("java.lang.Boolean", false, "com.belbevan.modules.AndroidModule", "provideAreTestsRunning");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Boolean get() {
      return module.provideAreTestsRunning();
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideSensorsSupportProvidesAdapter extends ProvidesBinding<SensorsSupport> implements Provider<SensorsSupport> {
    private final AndroidModule module;

    public ProvideSensorsSupportProvidesAdapter(AndroidModule module) {
      super("com.belbevan.async.sensors.SensorsSupport", false, "com.belbevan.modules.AndroidModule", "provideSensorsSupport");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SensorsSupport get() {
      return module.provideSensorsSupport();
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideConnectivityProvidesAdapter extends ProvidesBinding<Connectivity> implements Provider<Connectivity> {
    private final AndroidModule module;

    public ProvideConnectivityProvidesAdapter(AndroidModule module) {
      super("com.belbevan.utils.Connectivity", true, "com.belbevan.modules.AndroidModule", "provideConnectivity");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Connectivity get() {
      return module.provideConnectivity();
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideNotificationDisplayerProvidesAdapter extends ProvidesBinding<AbstractAlarmSchedulerNotificationDisplayer> implements Provider<AbstractAlarmSchedulerNotificationDisplayer> {
    private final AndroidModule module;

    public ProvideNotificationDisplayerProvidesAdapter(AndroidModule module) {
      super("org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer", true, "com.belbevan.modules.AndroidModule", "provideNotificationDisplayer");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public AbstractAlarmSchedulerNotificationDisplayer get() {
      return module.provideNotificationDisplayer();
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager> implements Provider<NotificationManager> {
    private final AndroidModule module;

    private Binding<Context> context;

    public ProvideNotificationManagerProvidesAdapter(AndroidModule module) {
      super("android.app.NotificationManager", false, "com.belbevan.modules.AndroidModule", "provideNotificationManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public NotificationManager get() {
      return module.provideNotificationManager(context.get());
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideAlarmManagerProvidesAdapter extends ProvidesBinding<AlarmManager> implements Provider<AlarmManager> {
    private final AndroidModule module;

    private Binding<Context> context;

    public ProvideAlarmManagerProvidesAdapter(AndroidModule module) {
      super("android.app.AlarmManager", false, "com.belbevan.modules.AndroidModule", "provideAlarmManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public AlarmManager get() {
      return module.provideAlarmManager(context.get());
    }

  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final AndroidModule module;

    public ProvideContextProvidesAdapter(AndroidModule module) {
      super("android.content.Context", true, "com.belbevan.modules.AndroidModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }

  }

}
