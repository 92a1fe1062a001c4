/*
 * Registers PeopleModule's single cache-expiry provider with the Dagger 1 graph. It declares
 * ProfileActivity as the only members-injection entry point and builds the module through
 * newModule.
 */
package com.belbevan.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@link PeopleModule}.
 *
 * @see Module
 */
public final class PeopleModule$$ModuleAdapter extends ModuleAdapter<PeopleModule> {
  private static final String[] INJECTS = { "members/com.belbevan.ui.people.profile.ProfileActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public PeopleModule$$ModuleAdapter() {
    // overrides=false, complete=false and library=true, mirroring the PeopleModule annotation.
    super(PeopleModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public PeopleModule newModule() {
    return new PeopleModule();
  }

  @Override public void getBindings(BindingsGroup map, PeopleModule module) {
    // Keyed by the bare type java.lang.Long, so any unqualified Long injected through this graph
    // receives the expiry value.
    map.contributeProvidesBinding("java.lang.Long", new ProvideCacheExpiringMillisProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Long>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on PeopleModule.
   */
  public static final class ProvideCacheExpiringMillisProvidesAdapter extends ProvidesBinding<Long> implements Provider<Long> {
    private final PeopleModule module;

    public ProvideCacheExpiringMillisProvidesAdapter(PeopleModule module) {
      // The singleton flag is true because of @Singleton, so the boxed Long is created once and
      // reused.
      super("java.lang.Long", true, "com.belbevan.modules.PeopleModule", "provideCacheExpiringMillis");
      this.module = module;
      setLibrary(true /* library */);
    }

    @Override public Long get() {
      return module.provideCacheExpiringMillis();
    }
  }
}
