/*
 * Dagger binding for LocationChangeService. attach resolves the SpiceManager and SensorsSupport
 * bindings by key, and getDependencies reports both as member-injection dependencies.
 * injectMembers copies their current values into the service's fields, and get builds a new
 * service and injects it. attach must run before injection, since the binding fields start out
 * null.
 */
package com.belbevan.async.sensors;

import com.octo.android.robospice.SpiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocationChangeService$$InjectAdapter extends Binding<LocationChangeService> implements MembersInjector<LocationChangeService>, Provider<LocationChangeService> {
  private Binding<SpiceManager> mSpiceManager;
  private Binding<SensorsSupport> mSensors;

  public LocationChangeService$$InjectAdapter() {
    // false marks the binding as not a singleton.
    super("com.belbevan.async.sensors.LocationChangeService", "members/com.belbevan.async.sensors.LocationChangeService", false, LocationChangeService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSpiceManager = (Binding<SpiceManager>) linker.requestBinding("com.octo.android.robospice.SpiceManager", LocationChangeService.class, getClass().getClassLoader());
    mSensors = (Binding<SensorsSupport>) linker.requestBinding("com.belbevan.async.sensors.SensorsSupport", LocationChangeService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSpiceManager);
    injectMembersBindings.add(mSensors);
  }

  @Override
  public LocationChangeService get() {
    LocationChangeService result = new LocationChangeService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LocationChangeService object) {
    // Assigns the package-private fields directly, which requires this class to be in the same
    // package.
    object.mSpiceManager = mSpiceManager.get();
    object.mSensors = mSensors.get();
  }
}
