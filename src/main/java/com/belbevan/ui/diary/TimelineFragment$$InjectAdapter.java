/*
 * Dagger 1 binding that builds TimelineFragment instances and fills their injected members.
 * attach() resolves the Connectivity binding and the BaseSectionFragment members binding, and
 * getDependencies() reports both. injectMembers() then sets the fragment's own field before
 * handing the object to the supertype binding.
 */
package com.belbevan.ui.diary;

import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TimelineFragment$$InjectAdapter extends Binding<TimelineFragment> implements MembersInjector<TimelineFragment>, Provider<TimelineFragment> {
  private Binding<Connectivity> mConnectivity;
  private Binding<BaseSectionFragment> supertype;

  public TimelineFragment$$InjectAdapter() {
    // The first key serves provider lookups and the "members/" key serves member injection; false
    // marks the binding as not a singleton.
    super("com.belbevan.ui.diary.TimelineFragment", "members/com.belbevan.ui.diary.TimelineFragment", false, TimelineFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConnectivity = (Binding<Connectivity>)linker.requestBinding("com.belbevan.utils.Connectivity", TimelineFragment.class, getClass().getClassLoader());
    // The extra false/true arguments relax the linker's checks for this supertype members binding.
    supertype = (Binding<BaseSectionFragment>)linker.requestBinding("members/com.belbevan.ui.common.fragments.base.BaseSectionFragment", TimelineFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go only into the members set, because the no-argument constructor needs nothing.
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TimelineFragment get() {
    TimelineFragment result = new TimelineFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TimelineFragment object) {
    object.mConnectivity = mConnectivity.get();
    // The superclass members are filled after this class's own field, so BaseSectionFragment's
    // injections run on every injected TimelineFragment.
    supertype.injectMembers(object);
  }

}
