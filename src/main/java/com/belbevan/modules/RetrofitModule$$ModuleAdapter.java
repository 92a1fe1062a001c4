/*
 * Registers RetrofitModule's three providers, for the HTTP client, the retry policy and the
 * endpoint string, with the Dagger 1 graph. Unlike the other adapters in this package, it declares
 * the module complete and not a library. Each adapter's get() calls the matching method on the one
 * module instance passed to getBindings.
 */
package com.belbevan.modules;

import com.octo.android.robospice.retry.RetryPolicy;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import retrofit.client.Client;

/**
 * A manifest of {@link RetrofitModule}.
 *
 * @see Module
 */
public final class RetrofitModule$$ModuleAdapter extends ModuleAdapter<RetrofitModule> {
  /**
   * Entry points are the spice service and four model classes, all of which have their members
   * injected through this module.
   */
  private static final String[] INJECTS = { "members/com.belbevan.async.spice.retrofit.OARetrofitSpiceService", "members/com.belbevan.model.greendao.User", "members/com.belbevan.model.greendao.Contact", "members/com.belbevan.model.greendao.Account", "members/com.belbevan.model.greendao.Message", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public RetrofitModule$$ModuleAdapter() {
    // overrides=false, complete=true and library=false, matching RetrofitModule's annotation,
    // where both flags keep their defaults.
    super(RetrofitModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public RetrofitModule newModule() {
    return new RetrofitModule();
  }

  @Override public void getBindings(BindingsGroup map, RetrofitModule module) {
    map.contributeProvidesBinding("retrofit.client.Client", new ProvideClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.octo.android.robospice.retry.RetryPolicy", new ProvideRetryPolicyProvidesAdapter(module));
    // Keyed by the bare java.lang.String, so any unqualified String injected through this graph
    // receives the endpoint.
    map.contributeProvidesBinding("java.lang.String", new ProvideEndpointProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Client>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on RetrofitModule.
   */
  public static final class ProvideClientProvidesAdapter extends ProvidesBinding<Client> implements Provider<Client> {
    private final RetrofitModule module;

    public ProvideClientProvidesAdapter(RetrofitModule module) {
      // Singleton, so provideClient runs once per graph and every consumer shares its result.
      super("retrofit.client.Client", true, "com.belbevan.modules.RetrofitModule", "provideClient");
      this.module = module;
      setLibrary(false /* library */);
    }

    @Override public Client get() {
      return module.provideClient();
    }
  }

  /**
   * A {@code Binding<RetryPolicy>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on RetrofitModule.
   */
  public static final class ProvideRetryPolicyProvidesAdapter extends ProvidesBinding<RetryPolicy> implements Provider<RetryPolicy> {
    private final RetrofitModule module;

    public ProvideRetryPolicyProvidesAdapter(RetrofitModule module) {
      // Also a singleton, so one retry-policy object is shared by every consumer.
      super("com.octo.android.robospice.retry.RetryPolicy", true, "com.belbevan.modules.RetrofitModule", "provideRetryPolicy");
      this.module = module;
      setLibrary(false /* library */);
    }

    @Override public RetryPolicy get() {
      return module.provideRetryPolicy();
    }
  }

  /**
   * A {@code Binding<String>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on RetrofitModule.
   */
  public static final class ProvideEndpointProvidesAdapter extends ProvidesBinding<String> implements Provider<String> {
    private final RetrofitModule module;

    public ProvideEndpointProvidesAdapter(RetrofitModule module) {
      // Singleton, so the endpoint is read from the system property once, on first request; later
      // changes to that property are not seen.
      super("java.lang.String", true, "com.belbevan.modules.RetrofitModule", "provideEndpoint");
      this.module = module;
      setLibrary(false /* library */);
    }

    @Override public String get() {
      return module.provideEndpoint();
    }
  }
}
