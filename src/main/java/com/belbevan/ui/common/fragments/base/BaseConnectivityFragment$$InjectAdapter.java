/*
 * Dagger member injector for BaseConnectivityFragment. attach asks the linker for the Connectivity
 * binding and for the members binding of BaseFragment, getDependencies reports both as member
 * dependencies, and injectMembers fills mConnectivity and then hands the object to the
 * BaseFragment injector.
 */
package com.belbevan.ui.common.fragments.base;

import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseConnectivityFragment$$InjectAdapter extends Binding<BaseConnectivityFragment> implements MembersInjector<BaseConnectivityFragment> {
  private Binding<Connectivity> mConnectivity;
  private Binding<BaseFragment> supertype;

  public BaseConnectivityFragment$$InjectAdapter() {
    // A null provide key makes this a members-only binding: it can inject into an existing
    // fragment but cannot construct one.
    super(null, "members/com.belbevan.ui.common.fragments.base.BaseConnectivityFragment", false, com.belbevan.ui.common.fragments.base.BaseConnectivityFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", com.belbevan.ui.common.fragments.base.BaseConnectivityFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.belbevan.ui.common.fragments.base.BaseFragment", com.belbevan.ui.common.fragments.base.BaseConnectivityFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseConnectivityFragment object) {
    // The superclass members are injected after this class's own field.
    object.mConnectivity = mConnectivity.get();
    supertype.injectMembers(object);
  }

}
