/*
 * Declares the Dagger 1 module that turns one Context into graph-wide bindings: the Context
 * itself, the alarm and notification system services, a notification displayer, connectivity and
 * sensor helpers, a Boolean flag and the analytics tracker. The Context is kept in a field.
 * provideContext hands it out as a singleton, and the two system-service methods take it back as a
 * graph-resolved parameter, while the sensors and analytics methods read the field directly. The
 * injects list names every class that may be member-injected from a graph built on this module.
 */
package com.belbevan.modules;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.belbevan.OAApplication;
import com.belbevan.async.alarms.AlarmBroadcastReceiver;
import com.belbevan.async.alarms.AlarmIntentService;
import com.belbevan.async.alarms.ReminderNotificationDisplayer;
import com.belbevan.async.push.FCMListenerService;
import com.belbevan.async.sensors.ExerciseAssistantService;
import com.belbevan.async.sensors.LocationChangeService;
import com.belbevan.async.sensors.SensorsSupport;
import com.belbevan.async.spice.requests.account.CreateAccountRequest;
import com.belbevan.async.spice.requests.account.GetAccountRequest;
import com.belbevan.async.spice.requests.account.UpdateAccountRequest;
import com.belbevan.async.spice.requests.activity.SynchronizationRequest;
import com.belbevan.async.spice.requests.catalog.GetBodyPartsRequest;
import com.belbevan.async.spice.requests.catalog.GetMedicationsRequest;
import com.belbevan.async.spice.requests.catalog.GetTherapiesRequest;
import com.belbevan.async.spice.requests.catalog.RSSRequest;
import com.belbevan.async.spice.requests.logout.LogOutRequest;
import com.belbevan.async.spice.requests.message.CreateMessageRequest;
import com.belbevan.async.spice.requests.message.DeleteMessageRequest;
import com.belbevan.async.spice.requests.message.FlagAsReadMessageRequest;
import com.belbevan.async.spice.requests.message.GetMessagesRequest;
import com.belbevan.async.spice.requests.oalog.AddEditDoseLogRequest;
import com.belbevan.async.spice.requests.oalog.AddEditLogRequest;
import com.belbevan.async.spice.requests.oalog.AddEditTherapyLogRequest;
import com.belbevan.async.spice.requests.oalog.CreatePressureLogRequest;
import com.belbevan.async.spice.requests.oalog.DeleteDoseLogRequest;
import com.belbevan.async.spice.requests.oalog.DeleteLogRequest;
import com.belbevan.async.spice.requests.oalog.DeleteTherapyLogRequest;
import com.belbevan.async.spice.requests.oalog.GetLogsRequest;
import com.belbevan.async.spice.requests.people.ActionsRequest;
import com.belbevan.async.spice.requests.people.FollowedRequest;
import com.belbevan.async.spice.requests.people.FollowersRequest;
import com.belbevan.async.spice.requests.people.GetContactRequest;
import com.belbevan.async.spice.requests.people.SearchRequest;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.async.spice.requests.prescription.AddEditPrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.AddEditTherapyPrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.DeletePrescriptionRequest;
import com.belbevan.async.spice.requests.prescription.GetPrescriptionsRequest;
import com.belbevan.async.spice.requests.push.GcmRegisterRequest;
import com.belbevan.async.spice.requests.signin.GoogleSignInRequest;
import com.belbevan.async.spice.requests.signin.SignInRequest;
import com.belbevan.async.spice.requests.signin.SignInSuccededRequest;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.account.EditAccountFragment;
import com.belbevan.ui.calendar.CalendarFragmentHolder;
import com.belbevan.ui.common.views.SearchAutocompleteTextView;
import com.belbevan.ui.diary.TimelineFragment;
import com.belbevan.ui.login.InitialActivity;
import com.belbevan.ui.login.LoginFragment;
import com.belbevan.ui.login.RegisterFragment;
import com.belbevan.ui.notification_landing.ProxyPendingPrescriptionsActivity;
import com.belbevan.ui.people.MyTeamFragment;
import com.belbevan.ui.people.message.ConversationActivity;
import com.belbevan.ui.people.profile.action_fragments.InHisTeamPatientFragment;
import com.belbevan.ui.people.profile.action_fragments.InMyTeamFragment;
import com.belbevan.ui.people.profile.action_fragments.NoTeamFragment;
import com.belbevan.ui.people.profile.action_fragments.ProTeamFragment;
import com.belbevan.ui.people.profile.action_fragments.ProTeamRequestReceivedFragment;
import com.belbevan.ui.people.profile.action_fragments.ProTeamRequestSentFragment;
import com.belbevan.ui.people.search.SearchPeopleFragment;
import com.belbevan.ui.resources.NewsFragment;
import com.belbevan.ui.therapy.VideoPlaceholderFragment;
import com.belbevan.ui.today.TodayPressureFragment;
import com.belbevan.utils.Connectivity;

import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer;

/**
 * complete = false lets the injected classes depend on bindings this module does not provide, so
 * those must come from other modules in the same graph. Each injects entry becomes a members/ key
 * in the generated module adapter.
 */
@dagger.Module(
        injects = {
                OAApplication.class,
                SynchronizationService.class,
                AlarmIntentService.class,
                FCMListenerService.class,
                LocationChangeService.class,
                ExerciseAssistantService.class,

                ProxyPendingPrescriptionsActivity.class,

                SignInSuccededRequest.class,
                GoogleSignInRequest.class,
                SignInRequest.class,
                GetAccountRequest.class,
                CreateAccountRequest.class,
                GetBodyPartsRequest.class,
                GetMedicationsRequest.class,
                GetTherapiesRequest.class,
                LogOutRequest.class,
                ActionsRequest.class,
                SearchRequest.class,
                CreateMessageRequest.class,
                AddEditLogRequest.class,
                AddEditDoseLogRequest.class,
                AddEditTherapyLogRequest.class,
                AddEditPrescriptionRequest.class,
                AddEditTherapyPrescriptionRequest.class,
                DeleteMessageRequest.class,
                DeleteLogRequest.class,
                DeleteTherapyLogRequest.class,
                DeleteDoseLogRequest.class,
                DeletePrescriptionRequest.class,
                GetMessagesRequest.class,
                GetLogsRequest.class,
                FollowedRequest.class,
                FollowersRequest.class,
                GetContactRequest.class,
                GetPrescriptionsRequest.class,
                GetPlannedDosesRequest.class,
                GcmRegisterRequest.class,
                UpdateAccountRequest.class,
                CreatePressureLogRequest.class,
                SynchronizationRequest.class,
                FlagAsReadMessageRequest.class,
                RSSRequest.class,

                DiaryActivity.class,

                ReminderNotificationDisplayer.class,
                AlarmBroadcastReceiver.class,

                SearchPeopleFragment.class,
                TimelineFragment.class,
                LoginFragment.class,
                RegisterFragment.class,
                EditAccountFragment.class,
                VideoPlaceholderFragment.class,
                CalendarFragmentHolder.class,

                InitialActivity.class,
                ConversationActivity.class,
                PeopleActivity.class,
                InMyTeamFragment.class,
                InHisTeamPatientFragment.class,
                NoTeamFragment.class,
                ProTeamRequestReceivedFragment.class,
                ProTeamRequestSentFragment.class,
                ProTeamFragment.class,
                TodayPressureFragment.class,
                MyTeamFragment.class,
                NewsFragment.class,

                SearchAutocompleteTextView.class,
        },
        complete = false
)
public class AndroidModule {

    // Single source for the Context-derived bindings below; it is assigned once in the constructor
    // and never reassigned.
    private final Context context;

    // The generated inject adapter resolves this parameter through the graph under a
    // ForApplication-qualified Context key, so building the module that way needs such a binding
    // from another module.
    @Inject
    public AndroidModule(Context context) {
        this.context = context;
    }

    // Singleton scope caches the first result per graph; since the field never changes, every
    // request sees the same Context anyway.
    @Provides @Singleton
    Context provideContext() {
        return context;
    }

    @Provides
    public AlarmManager provideAlarmManager(Context context) {
        // Unscoped, so getSystemService runs on each injection; the argument is the unqualified
        // Context binding, which this module supplies through provideContext.
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Provides
    public NotificationManager provideNotificationManager(Context context) {
        // Same pattern as provideAlarmManager, looked up afresh on each injection with the
        // notification service key.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides @Singleton
    public AbstractAlarmSchedulerNotificationDisplayer provideNotificationDisplayer() {
        // Binds the abstract displayer type to ReminderNotificationDisplayer. The instance is made
        // with new, so the graph does not inject its members here. Singleton scope keeps this one
        // instance for the graph's lifetime.
        return new ReminderNotificationDisplayer();
    }

    @Provides @Singleton
    public Connectivity provideConnectivity() {
        // One Connectivity per graph, so every injection point shares its state.
        return new Connectivity();
    }

    @Provides
    SensorsSupport provideSensorsSupport() {
        // Unscoped: each injection builds a new SensorsSupport over the stored field context
        // rather than a graph-supplied Context.
        return new SensorsSupport(context);
    }

    @Provides
    Boolean provideAreTestsRunning() {
        // Binds the unqualified java.lang.Boolean key, so every plain Boolean injection in the
        // graph receives false. Another module binding the same key would clash unless it
        // overrides.
        return false;
    }

    @Provides
    GoogleAnalytics provideGoogleAnalytics() {
        // Unscoped, so getInstance is called on each injection with the stored context, and the
        // library returns its shared tracker.
        return GoogleAnalytics.getInstance(context);
    }
}
