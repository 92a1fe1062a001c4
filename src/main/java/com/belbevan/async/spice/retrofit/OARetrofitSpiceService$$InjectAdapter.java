/*
 * Dagger adapter that builds OARetrofitSpiceService instances and fills their injected fields.
 * attach must run first: it looks up bindings for the client, the endpoint string, the retry
 * policy and the superclass's own injections, and until then every binding field is null.
 * getDependencies reports all four as member-injection needs. get() calls the no-argument
 * constructor and then injectMembers, which sets the three fields from their bindings and then
 * hands the object to the superclass binding.
 */
package com.belbevan.async.spice.retrofit;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.octo.android.robospice.retry.RetryPolicy;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit.client.Client;

public final class OARetrofitSpiceService$$InjectAdapter extends Binding<OARetrofitSpiceService> implements MembersInjector<OARetrofitSpiceService>, Provider<OARetrofitSpiceService> {
  private Binding<Client> mClient;
  private Binding<String> mEndpoint;
  private Binding<RetryPolicy> mRetryPolicy;
  private Binding<RetrofitGsonSpiceService> supertype;

  public OARetrofitSpiceService$$InjectAdapter() {
    // The first key is used when a whole instance is asked for, the members/ key when only fields
    // are filled; false means no singleton, so each get() builds a new service.
    super("com.belbevan.async.spice.retrofit.OARetrofitSpiceService", "members/com.belbevan.async.spice.retrofit.OARetrofitSpiceService", false, OARetrofitSpiceService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mClient = (Binding<Client>) linker.requestBinding("retrofit.client.Client", OARetrofitSpiceService.class, getClass().getClassLoader());
    // Looked up by the bare String key, so whichever unqualified String the graph binds becomes
    // the server endpoint.
    mEndpoint = (Binding<String>) linker.requestBinding("java.lang.String", OARetrofitSpiceService.class, getClass().getClassLoader());
    mRetryPolicy = (Binding<RetryPolicy>) linker.requestBinding("com.octo.android.robospice.retry.RetryPolicy", OARetrofitSpiceService.class, getClass().getClassLoader());
    // Uses the superclass's members key, so its injected fields are resolved as well.
    supertype = (Binding<RetrofitGsonSpiceService>) linker.requestBinding("members/com.octo.android.robospice.retrofit.RetrofitGsonSpiceService", OARetrofitSpiceService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go to the members set, since the constructor takes no arguments.
    injectMembersBindings.add(mClient);
    injectMembersBindings.add(mEndpoint);
    injectMembersBindings.add(mRetryPolicy);
    injectMembersBindings.add(supertype);
  }

  @Override
  public OARetrofitSpiceService get() {
    OARetrofitSpiceService result = new OARetrofitSpiceService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OARetrofitSpiceService object) {
    object.mClient = mClient.get();
    object.mEndpoint = mEndpoint.get();
    object.mRetryPolicy = mRetryPolicy.get();
    // Superclass fields are injected after this class's own.
    supertype.injectMembers(object);
  }

}
