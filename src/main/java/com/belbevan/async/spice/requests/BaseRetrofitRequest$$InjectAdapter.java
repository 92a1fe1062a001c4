/*
 * Injects the Connectivity field of BaseRetrofitRequest, then applies RetrofitSpiceRequest's own
 * member injection. attach resolves both bindings by key through the Linker. getDependencies
 * reports them as member dependencies, and injectMembers uses them in that order.
 */
package com.belbevan.async.spice.requests;

import com.belbevan.utils.Connectivity;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BaseRetrofitRequest$$InjectAdapter extends Binding<BaseRetrofitRequest> implements MembersInjector<BaseRetrofitRequest> {
  private Binding<Connectivity> mConnectivity;
  private Binding<RetrofitSpiceRequest> supertype;

  public BaseRetrofitRequest$$InjectAdapter() {
    super(null, "members/com.belbevan.async.spice.requests.BaseRetrofitRequest", false, BaseRetrofitRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", BaseRetrofitRequest.class, getClass().getClassLoader());
    // Requested by the superclass's members key, so only its field injection is resolved, not its
    // construction.
    supertype = (Binding<RetrofitSpiceRequest>) linker.requestBinding("members/com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest", BaseRetrofitRequest.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseRetrofitRequest object) {
    object.mConnectivity = mConnectivity.get();
    // The own field is set before the superclass members are injected.
    supertype.injectMembers(object);
  }

}
