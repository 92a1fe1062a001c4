/*
 * Dagger binding that builds ExerciseAssistantService instances and fills their two injected
 * fields. The linker calls attach first to resolve each dependency by its key string. Only after
 * that do get and injectMembers work, because both read the bindings that attach stores. get
 * constructs a service with the no-argument constructor and then injects it, while injectMembers
 * fills an object that already exists.
 */
package com.belbevan.async.sensors;

import com.octo.android.robospice.SpiceManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer;

public final class ExerciseAssistantService$$InjectAdapter extends Binding<ExerciseAssistantService> implements MembersInjector<ExerciseAssistantService>, Provider<ExerciseAssistantService> {
  private Binding<Lazy<AbstractAlarmSchedulerNotificationDisplayer>> mNotificationDisplayer;
  private Binding<SpiceManager> mSpiceManager;

  public ExerciseAssistantService$$InjectAdapter() {
    // The provision key and the members key come first. false marks the binding as not a
    // singleton, so every get returns a new instance.
    super("com.belbevan.async.sensors.ExerciseAssistantService", "members/com.belbevan.async.sensors.ExerciseAssistantService", false, ExerciseAssistantService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key asks for a Lazy wrapper, so the displayer itself is only created when the service
    // calls get on it.
    mNotificationDisplayer = (Binding<Lazy<AbstractAlarmSchedulerNotificationDisplayer>>) linker.requestBinding("dagger.Lazy<org.mivonex.scheduler.AbstractAlarmSchedulerNotificationDisplayer>", ExerciseAssistantService.class, getClass().getClassLoader());
    mSpiceManager = (Binding<SpiceManager>) linker.requestBinding("com.octo.android.robospice.SpiceManager", ExerciseAssistantService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mNotificationDisplayer);
    injectMembersBindings.add(mSpiceManager);
  }

  @Override
  public ExerciseAssistantService get() {
    ExerciseAssistantService result = new ExerciseAssistantService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExerciseAssistantService object) {
    object.mNotificationDisplayer = mNotificationDisplayer.get();
    object.mSpiceManager = mSpiceManager.get();
  }
}
