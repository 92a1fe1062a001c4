/*
 * Supplies TokenIDListenerService instances and injects their SpiceManager field for the object
 * graph. attach must run first to look up the SpiceManager binding and the
 * InstanceIDListenerService members binding. getDependencies reports both only for members
 * injection, since construction needs nothing. get makes a new, non-singleton service and passes
 * it to injectMembers, which assigns the field and then injects inherited members through the
 * superclass binding.
 */
package com.belbevan.async.push;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.octo.android.robospice.SpiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify by hand.
 */
public final class TokenIDListenerService$$InjectAdapter extends Binding<TokenIDListenerService> implements MembersInjector<TokenIDListenerService>, Provider<TokenIDListenerService> {
  private Binding<SpiceManager> mSpiceManager;
  private Binding<InstanceIDListenerService> supertype;

  public TokenIDListenerService$$InjectAdapter() {
    super("com.belbevan.async.push.TokenIDListenerService", "members/com.belbevan.async.push.TokenIDListenerService", NOT_SINGLETON, TokenIDListenerService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // SpiceManager is bound directly rather than through Lazy, so an instance is obtained as soon
    // as injectMembers runs.
    mSpiceManager = (Binding<SpiceManager>) linker.requestBinding("com.octo.android.robospice.SpiceManager", TokenIDListenerService.class, getClass().getClassLoader());
    supertype = (Binding<InstanceIDListenerService>) linker.requestBinding("members/com.google.android.gms.iid.InstanceIDListenerService", TokenIDListenerService.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSpiceManager);
    injectMembersBindings.add(supertype);
  }

  @Override public TokenIDListenerService get() {
    TokenIDListenerService result = new TokenIDListenerService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(TokenIDListenerService object) {
    object.mSpiceManager = mSpiceManager.get();
    supertype.injectMembers(object);
  }

}
