package com.belbevan.ui.calendar;

import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for {@link CalendarFragmentHolder}.
 */
public final class CalendarFragmentHolder$$InjectAdapter extends Binding<CalendarFragmentHolder> implements Provider<CalendarFragmentHolder>, MembersInjector<CalendarFragmentHolder> {
  private Binding<Connectivity> mConnectivity;
  private Binding<BaseSectionFragment> supertype;

  public CalendarFragmentHolder$$InjectAdapter() {
    // NOT_SINGLETON: each get() creates a new holder.
    super("com.belbevan.ui.calendar.CalendarFragmentHolder", "members/com.belbevan.ui.calendar.CalendarFragmentHolder", NOT_SINGLETON, CalendarFragmentHolder.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by class-name strings; renaming Connectivity or BaseSectionFragment
    // breaks the lookup.
    mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", CalendarFragmentHolder.class, getClass().getClassLoader());
    supertype = (Binding<BaseSectionFragment>) linker.requestBinding("members/com.belbevan.ui.common.fragments.base.BaseSectionFragment", CalendarFragmentHolder.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of this instance.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new {@link CalendarFragmentHolder} and injects its members.
   */
  @Override
  public CalendarFragmentHolder get() {
    CalendarFragmentHolder result = new CalendarFragmentHolder();
    injectMembers(result);
    return result;
  }


  /**
   * Injects any {@code @Inject} annotated fields of {@code object} and
   * its supertypes.
   */
  @Override
  public void injectMembers(CalendarFragmentHolder object) {
    // This class's field is set first, then the supertype's members.
    object.mConnectivity = mConnectivity.get();
    supertype.injectMembers(object);
  }

}
