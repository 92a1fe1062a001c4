package com.belbevan.ui.common;

import com.octo.android.robospice.SpiceManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class for Dagger to inject the dependencies of {@link OABaseActivity} via
 * members injection.
 */
public final class OABaseActivity$$InjectAdapter extends Binding<OABaseActivity> implements MembersInjector<OABaseActivity> {
  private Binding<Lazy<SpiceManager>> mSpiceManager;

  public OABaseActivity$$InjectAdapter() {
    // Members-only binding: it has no provider key, uses the members key above, and is not a
    // singleton.
    super(null, "members/com.belbevan.ui.common.OABaseActivity", false, OABaseActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run-time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key string must match the field's type exactly, or linking for OABaseActivity fails.
    mSpiceManager = (Binding<Lazy<SpiceManager>>) linker.requestBinding("dagger.Lazy<com.octo.android.robospice.SpiceManager>", OABaseActivity.class, getClass().getClassLoader());
  }

  /**
   * Collects the bindings for the given object's direct dependencies.
   *
   * @param getBindings the set of bindings.
   * @param injectMembersBindings the set of members injectors.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSpiceManager);
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given
   * object.
   *
   * @param object the object for which to inject members.
   */
  @Override
  public void injectMembers(OABaseActivity object) {
    // Stores the Lazy itself. The SpiceManager is created only when the activity calls get().
    object.mSpiceManager = mSpiceManager.get();
  }
}
