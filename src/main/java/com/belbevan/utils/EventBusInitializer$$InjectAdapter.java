/*
 * Dagger members-injection binding for EventBusInitializer: attach asks the Linker for the
 * ExecutorService binding, getDependencies reports it as a members dependency, and injectMembers
 * copies that binding's current value into the target's field. attach must run before
 * injectMembers, since the held binding stays null until then.
 */
package com.belbevan.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * A Binding Inject Adapters that facilitates the injection and assembly
 * of dependencies for a
 * {@link com.belbevan.utils.EventBusInitializer}.
 */
public final class EventBusInitializer$$InjectAdapter extends Binding<EventBusInitializer>
      implements MembersInjector<EventBusInitializer> {

  // Keep references to fields
  private Binding<ExecutorService> mExecutorService;

  public EventBusInitializer$$InjectAdapter() {
    // The null provider key means this adapter only performs members injection and does not
    // construct instances.
    super(null, "members/com.belbevan.utils.EventBusInitializer", NOT_SINGLETON,
          EventBusInitializer.class);
  }

  @Override
  public void attach(Linker linker) {
    mExecutorService = (Binding<ExecutorService>)linker.requestBinding("java.util.concurrent.ExecutorService", EventBusInitializer.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mExecutorService);
  }

  @Override
  public void injectMembers(EventBusInitializer object) {
    object.mExecutorService = mExecutorService.get();
  }

}
