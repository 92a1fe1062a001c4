package com.belbevan.ui.login;

import com.belbevan.ui.common.BaseLoggedOutActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the background drawable into InitialActivity, then hands the object to the members
 * injection of its superclasses. It is not a singleton.
 */
public final class InitialActivity$$InjectAdapter extends Binding<InitialActivity> implements MembersInjector<InitialActivity>, Provider<InitialActivity> {
  private Binding<Integer> mInitialImage;
  private Binding<BaseLoggedOutActivity> supertype;

  public InitialActivity$$InjectAdapter() {
    super("com.belbevan.ui.login.InitialActivity", "members/com.belbevan.ui.login.InitialActivity", NOT_SINGLETON, InitialActivity.class);
  }

  @SuppressWarnings("unchecked") @Override public void attach(Linker linker) {
    // The int field is keyed by its boxed type, the key of ImageModule's provideInitialImage.
    mInitialImage = (Binding<Integer>) linker.requestBinding("java.lang.Integer", InitialActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseLoggedOutActivity>) linker.requestBinding("members/com.belbevan.ui.common.BaseLoggedOutActivity", InitialActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mInitialImage);
    injectMembersBindings.add(supertype);
  }

  @Override public InitialActivity get() {
    InitialActivity result = new InitialActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(InitialActivity object) {
    object.mInitialImage = mInitialImage.get();
    supertype.injectMembers(object);
  }
}
