package com.belbevan.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding Inject Adapters that facilitates the injection and assembly
 * of dependencies for a
 * {@link com.belbevan.utils.FormUtils}.
 */
public final class FormUtils$$InjectAdapter extends Binding<FormUtils>
      implements MembersInjector<FormUtils> {

  // Keep references to fields
  private Binding<int[]> BACKGROUNDS;

  /**
   * A members-only, non-singleton binding that fills BACKGROUNDS on every FormUtils instance.
   */
  public FormUtils$$InjectAdapter() {
    super(null, "members/com.belbevan.utils.FormUtils", NOT_SINGLETON,
          FormUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keyed by the bare type "int[]", so whichever int[] binding the graph holds is injected.
    BACKGROUNDS = (Binding<int[]>)linker.requestBinding("int[]", FormUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(BACKGROUNDS);
  }

  @Override
  public void injectMembers(FormUtils object) {
    // Every instance receives whatever the binding returns. Whether that is a shared array depends
    // on its provider.
    object.BACKGROUNDS = BACKGROUNDS.get();
  }

}
