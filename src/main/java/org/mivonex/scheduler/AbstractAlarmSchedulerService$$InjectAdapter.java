package org.mivonex.scheduler;

import android.app.AlarmManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The Class AbstractAlarmSchedulerService$$InjectAdapter.
 */
public final class AbstractAlarmSchedulerService$$InjectAdapter extends Binding<AbstractAlarmSchedulerService> implements MembersInjector<AbstractAlarmSchedulerService> {
    
    /** The m alarm manager. */
    private Binding<Lazy<AlarmManager>> mAlarmManager;
    
    /** The m notification displayer. */
    private Binding<Lazy<AbstractAlarmSchedulerNotificationDisplayer>> mNotificationDisplayer;

    /**
     * Instantiates a new abstract alarm scheduler service$$ inject adapter.
     */
    public AbstractAlarmSchedulerService$$InjectAdapter() {
        // A null provide key and the "members/" key make this a members-only binding. The service
        // is never constructed through the graph, and false marks it as not a singleton.
        super(null, "members/org.mivonex.scheduler.AbstractAlarmSchedulerService", false, AbstractAlarmSchedulerService.class);
    }

    /**
     * Links linker.
     *
     * @param linker
     *            the linker
     */
    @SuppressWarnings("unchecked")
    /* (non-Javadoc)
     * @see dagger.internal.Binding#attach(dagger.internal.Linker)
     */
    
    @Override
    public void attach(Linker linker) {
        // These key strings must match the Lazy bindings the modules provide. Because a Lazy is
        // requested, the AlarmManager and the displayer are only created when get() is called.
        mAlarmManager = (Binding<Lazy<AlarmManager>>)linker.requestBinding("dagger.Lazy<android.app.AlarmManager>", AbstractAlarmSchedulerService.class, getClass().getClassLoader());
        mNotificationDisplayer = (Binding<Lazy<AbstractAlarmSchedulerNotificationDisplayer>>)linker.requestBinding("dagger.Lazy<org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer>", AbstractAlarmSchedulerService.class, getClass().getClassLoader());
    }

    /**
     * Adds the dependencies.
     *
     * @param getBindings
     *            the get bindings
     * @param injectMembersBindings
     *            the inject members bindings
     */
    /* (non-Javadoc)
     * @see dagger.internal.Binding#getDependencies(java.util.Set, java.util.Set)
     */
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as members-injection dependencies so the graph validates both bindings.
        injectMembersBindings.add(mAlarmManager);
        injectMembersBindings.add(mNotificationDisplayer);
    }

    /**
     * Injects members.
     *
     * @param object
     *            the object
     */
    /* (non-Javadoc)
     * @see dagger.MembersInjector#injectMembers(java.lang.Object)
     */
    
    @Override
    public void injectMembers(AbstractAlarmSchedulerService object) {
        // Only the Lazy wrappers are assigned here; the real objects are created on the service's
        // first get().
        object.mAlarmManager = mAlarmManager.get();
        object.mNotificationDisplayer = mNotificationDisplayer.get();
    }

}
