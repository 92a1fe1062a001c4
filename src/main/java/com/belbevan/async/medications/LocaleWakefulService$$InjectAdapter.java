/*
 * Supplies LocaleWakefulService instances to the dependency graph and fills their SpiceManager
 * field. The linker first calls attach to resolve the SpiceManager binding, so attach must run
 * before get or injectMembers. Each get builds a new service and then injects it.
 */
package com.belbevan.async.medications;

import com.octo.android.robospice.SpiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LocaleWakefulService$$InjectAdapter extends Binding<LocaleWakefulService> implements MembersInjector<LocaleWakefulService>, Provider<LocaleWakefulService> {
  private Binding<SpiceManager> mSpiceManager;

  /**
   * The two keys let the service be requested either as a provided type or for member injection
   * only. The false flag makes the binding non-singleton.
   */
  public LocaleWakefulService$$InjectAdapter() {
    super("com.belbevan.async.medications.LocaleWakefulService", "members/com.belbevan.async.medications.LocaleWakefulService", false, LocaleWakefulService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSpiceManager = (Binding<SpiceManager>) linker.requestBinding("com.octo.android.robospice.SpiceManager", LocaleWakefulService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // SpiceManager is listed only as a member dependency, because the no-argument constructor
    // takes no arguments.
    injectMembersBindings.add(mSpiceManager);
  }

  @Override
  public LocaleWakefulService get() {
    LocaleWakefulService result = new LocaleWakefulService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LocaleWakefulService object) {
    object.mSpiceManager = mSpiceManager.get();
  }

}
