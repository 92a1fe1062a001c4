package com.belbevan.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * A manager of modules and their bindings, keyed by method name.
 *
 * @generated
 */
public final class EventBusModule$$ModuleAdapter extends ModuleAdapter<EventBusModule> {
  private static final String[] INJECTS = {"members/com.belbevan.utils.EventBusInitializer", };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public EventBusModule$$ModuleAdapter() {
    super(EventBusModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override
  public EventBusModule newModule() {
    return new EventBusModule();
  }

  @Override
  public void getBindings(BindingsGroup bindings, EventBusModule module) {
    bindings.contributeProvidesBinding("java.util.concurrent.ExecutorService", new ProvideExecutorServiceProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @generated
   */
  public static final class ProvideExecutorServiceProvidesAdapter extends ProvidesBinding<ExecutorService> implements Provider<ExecutorService> {
    private final EventBusModule module;

    public ProvideExecutorServiceProvidesAdapter(EventBusModule module) {
      super("java.util.concurrent.ExecutorService", true, "com.belbevan.modules.EventBusModule", "provideExecutorService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ExecutorService get() {
      return module.provideExecutorService();
    }

  }

}
