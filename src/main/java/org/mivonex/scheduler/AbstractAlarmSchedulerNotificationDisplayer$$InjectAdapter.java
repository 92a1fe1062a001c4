/*
 * Dagger binding that fills both manager fields of the notification displayer. attach requests
 * Lazy bindings for the NotificationManager and AlarmManager, getDependencies reports both for
 * members injection, and injectMembers copies them into the displayer. Because the values are Lazy
 * wrappers, the managers themselves are only obtained when get() is called on them.
 */
package org.mivonex.scheduler;

import android.app.AlarmManager;
import android.app.NotificationManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link AbstractAlarmSchedulerNotificationDisplayer} to request injection of its fields and methods.
 */
public final class AbstractAlarmSchedulerNotificationDisplayer$$InjectAdapter extends Binding<AbstractAlarmSchedulerNotificationDisplayer>
        implements MembersInjector<AbstractAlarmSchedulerNotificationDisplayer> {

    private Binding<Lazy<NotificationManager>> mNotificationManager;
    private Binding<Lazy<AlarmManager>> mAlarmManager;

    public AbstractAlarmSchedulerNotificationDisplayer$$InjectAdapter() {
        super(null, "members/org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer", false, AbstractAlarmSchedulerNotificationDisplayer.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Both bindings are keyed by the Lazy type, not by the manager type.
        mNotificationManager = (Binding<Lazy<NotificationManager>>) linker.requestBinding("dagger.Lazy<android.app.NotificationManager>", AbstractAlarmSchedulerNotificationDisplayer.class, getClass().getClassLoader());
        mAlarmManager = (Binding<Lazy<AlarmManager>>) linker.requestBinding("dagger.Lazy<android.app.AlarmManager>", AbstractAlarmSchedulerNotificationDisplayer.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are listed as members-injection dependencies so the linker resolves them before
        // injectMembers is used.
        injectMembersBindings.add(mNotificationManager);
        injectMembersBindings.add(mAlarmManager);
    }

    @Override
    public void injectMembers(AbstractAlarmSchedulerNotificationDisplayer object) {
        // Assigns the wrappers; the managers are obtained later through get().
        object.mNotificationManager = mNotificationManager.get();
        object.mAlarmManager = mAlarmManager.get();
    }
}
