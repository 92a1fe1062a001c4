/*
 * Dagger binding that fills the receiver's notification displayer field. attach requests a binding
 * for a Lazy wrapper of the displayer, getDependencies reports it for members injection, and
 * injectMembers stores the resolved Lazy in the receiver.
 */
package org.mivonex.scheduler;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link AbstractAlarmSchedulerBroadcastReceiver} to request injection of its fields and methods.
 */
public final class AbstractAlarmSchedulerBroadcastReceiver$$InjectAdapter extends Binding<AbstractAlarmSchedulerBroadcastReceiver>
        implements MembersInjector<AbstractAlarmSchedulerBroadcastReceiver> {

    private Binding<Lazy<AbstractAlarmSchedulerNotificationDisplayer>> mNotificationDisplayer;

    public AbstractAlarmSchedulerBroadcastReceiver$$InjectAdapter() {
        super(null, "members/org.mivonex.scheduler.AbstractAlarmSchedulerBroadcastReceiver", false, AbstractAlarmSchedulerBroadcastReceiver.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The key names the Lazy type, so the injected value is a wrapper and the displayer itself
        // is only obtained when get() is called on it.
        mNotificationDisplayer = (Binding<Lazy<AbstractAlarmSchedulerNotificationDisplayer>>) linker.requestBinding("dagger.Lazy<org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer>", AbstractAlarmSchedulerBroadcastReceiver.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mNotificationDisplayer);
    }

    @Override
    public void injectMembers(AbstractAlarmSchedulerBroadcastReceiver object) {
        // Requires attach to have run first, otherwise the binding field is still null.
        object.mNotificationDisplayer = mNotificationDisplayer.get();
    }
}
