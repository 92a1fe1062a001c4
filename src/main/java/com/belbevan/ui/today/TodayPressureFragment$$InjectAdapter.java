/*
 * Supplies TodayPressureFragment instances and fills their injected fields. attach resolves the
 * SensorsSupport binding and the base class's members binding. get builds a fragment with the
 * no-argument constructor and injects it, and injectMembers sets mSensors before handing the
 * object to the base binding.
 */
package com.belbevan.ui.today;

import com.belbevan.async.sensors.SensorsSupport;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TodayPressureFragment$$InjectAdapter extends Binding<TodayPressureFragment> implements Provider<TodayPressureFragment>, MembersInjector<TodayPressureFragment> {
  private Binding<SensorsSupport> mSensors;
  private Binding<BaseTodayBoxFragment> supertype;

  public TodayPressureFragment$$InjectAdapter() {
    super("com.belbevan.ui.today.TodayPressureFragment", "members/com.belbevan.ui.today.TodayPressureFragment", false, TodayPressureFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSensors = (Binding<SensorsSupport>)linker.requestBinding("com.belbevan.async.sensors.SensorsSupport", TodayPressureFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseTodayBoxFragment>)linker.requestBinding("members/com.belbevan.ui.today.BaseTodayBoxFragment", TodayPressureFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set only, because construction needs no dependencies.
    injectMembersBindings.add(mSensors);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TodayPressureFragment get() {
    TodayPressureFragment result = new TodayPressureFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodayPressureFragment object) {
    object.mSensors = mSensors.get();
    // Delegating to the base binding lets the base class's injected fields be filled as well.
    supertype.injectMembers(object);
  }

}
