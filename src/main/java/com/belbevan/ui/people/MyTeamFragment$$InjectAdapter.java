/*
 * Dagger binding that builds MyTeamFragment and fills its injected members. attach must run first,
 * because it resolves the Connectivity binding and the binding for the BaseContactsFragment
 * members. injectMembers sets the fragment's own field and then delegates to that supertype
 * binding. get constructs the fragment with its no-argument constructor and injects it.
 */
package com.belbevan.ui.people;

import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MyTeamFragment$$InjectAdapter extends Binding<MyTeamFragment> implements MembersInjector<MyTeamFragment>, Provider<MyTeamFragment> {
  private Binding<Connectivity> mConnectivity;
  private Binding<com.belbevan.ui.people.BaseContactsFragment> supertype;

  public MyTeamFragment$$InjectAdapter() {
    // It takes the provide key, the members key, false for not a singleton, and the class that
    // requires it.
    super("com.belbevan.ui.people.MyTeamFragment", "members/com.belbevan.ui.people.MyTeamFragment", false, com.belbevan.ui.people.MyTeamFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", com.belbevan.ui.people.MyTeamFragment.class, getClass().getClassLoader());
    // Requested as a members binding, so only field injection of the superclass is resolved, not
    // construction.
    supertype = (Binding<com.belbevan.ui.people.BaseContactsFragment>) linker.requestBinding("members/com.belbevan.ui.people.BaseContactsFragment", com.belbevan.ui.people.MyTeamFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set and none into the get set, because construction needs no
    // injected arguments.
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.belbevan.ui.people.MyTeamFragment get() {
    com.belbevan.ui.people.MyTeamFragment result = new com.belbevan.ui.people.MyTeamFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.belbevan.ui.people.MyTeamFragment object) {
    object.mConnectivity = mConnectivity.get();
    // The fragment's own field is set first, then any superclass members.
    supertype.injectMembers(object);
  }

}
