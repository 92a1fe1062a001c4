/*
 * Supplies and injects PeopleActivity for the Dagger object graph. attach asks the linker for the
 * Connectivity binding and for SectionActivity's members binding, and getDependencies reports
 * both. injectMembers fills mConnectivity, then lets the parent binding inject the inherited
 * fields. attach must run before get or injectMembers, because both binding fields start null.
 */
package com.belbevan.ui;

import com.belbevan.ui.common.SectionActivity;
import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PeopleActivity$$InjectAdapter extends Binding<PeopleActivity> implements MembersInjector<PeopleActivity>, Provider<PeopleActivity> {
  private Binding<Connectivity> mConnectivity;
  private Binding<SectionActivity> supertype;

  public PeopleActivity$$InjectAdapter() {
    // Registers both the provider key and the members key for PeopleActivity; false marks it as
    // not a singleton.
    super("com.belbevan.ui.PeopleActivity", "members/com.belbevan.ui.PeopleActivity", false, PeopleActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", PeopleActivity.class, getClass().getClassLoader());
    supertype = (Binding<SectionActivity>) linker.requestBinding("members/com.belbevan.ui.common.SectionActivity", PeopleActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PeopleActivity get() {
    // The activity is built with its no-argument constructor, then injected the same way as an
    // existing instance.
    PeopleActivity result = new PeopleActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PeopleActivity object) {
    object.mConnectivity = mConnectivity.get();
    // The subclass field is filled first, then the parent's fields.
    supertype.injectMembers(object);
  }

}
