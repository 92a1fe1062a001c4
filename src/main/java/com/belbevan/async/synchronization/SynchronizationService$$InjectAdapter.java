/*
 * Builds SynchronizationService instances for Dagger and fills their three injected fields. attach
 * asks the linker for the SpiceManager, SensorsSupport and Connectivity bindings. getDependencies
 * reports those bindings as members-injection dependencies. get builds the service with its
 * no-argument constructor and then calls injectMembers, which copies each binding's current value
 * into the matching field. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package com.belbevan.async.synchronization;

import com.belbevan.async.sensors.SensorsSupport;
import com.belbevan.utils.Connectivity;
import com.octo.android.robospice.SpiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding with a constructor.
 */
public final class SynchronizationService$$InjectAdapter extends Binding<SynchronizationService> implements MembersInjector<SynchronizationService>, Provider<SynchronizationService> {
    private Binding<SpiceManager> mSpiceManager;
    private Binding<SensorsSupport> mSensors;
    private Binding<Connectivity> mConnectivity;

    public SynchronizationService$$InjectAdapter() {
        // The false argument makes this a non-singleton binding, so each get call builds a new
        // service.
        super("com.belbevan.async.synchronization.SynchronizationService", "members/com.belbevan.async.synchronization.SynchronizationService", false, SynchronizationService.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mSpiceManager = (Binding<SpiceManager>) linker.requestBinding("com.octo.android.robospice.SpiceManager", SynchronizationService.class, getClass().getClassLoader());
        mSensors = (Binding<SensorsSupport>) linker.requestBinding("com.belbevan.async.sensors.SensorsSupport", SynchronizationService.class, getClass().getClassLoader());
        mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", SynchronizationService.class, getClass().getClassLoader());
    }

    /**
     * Only members-injection dependencies are reported because the constructor takes no arguments,
     * and the getBindings set is left untouched.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mSpiceManager);
        injectMembersBindings.add(mSensors);
        injectMembersBindings.add(mConnectivity);
    }

    @Override
    public SynchronizationService get() {
        SynchronizationService result = new SynchronizationService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SynchronizationService object) {
        object.mSpiceManager = mSpiceManager.get();
        object.mSensors = mSensors.get();
        object.mConnectivity = mConnectivity.get();
    }
}
