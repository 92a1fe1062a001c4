/*
 * Lets the dependency injector create SignInSuccededRequest instances and fill their injected
 * fields. attach looks up three bindings by key string, and getDependencies reports them for graph
 * checks. get builds a new instance with the no-argument constructor and then calls injectMembers.
 * injectMembers sets the alarm manager and connectivity fields, then hands the object to the
 * superclass members binding.
 */
package com.belbevan.async.spice.requests.signin;

import android.app.AlarmManager;

import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignInSuccededRequest$$InjectAdapter extends Binding<SignInSuccededRequest> implements MembersInjector<SignInSuccededRequest>, Provider<SignInSuccededRequest> {
  private Binding<AlarmManager> mAlarmManager;
  private Binding<Connectivity> mConnectivity;
  private Binding<BaseRetrofitRequest> supertype;

  public SignInSuccededRequest$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so every get returns a new request.
    super("com.belbevan.async.spice.requests.signin.SignInSuccededRequest", "members/com.belbevan.async.spice.requests.signin.SignInSuccededRequest", false, SignInSuccededRequest.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified names, so renaming or moving these classes must be mirrored here or
    // linking fails.
    mAlarmManager = (Binding<AlarmManager>)linker.requestBinding("android.app.AlarmManager", SignInSuccededRequest.class, getClass().getClassLoader());
    mConnectivity = (Binding<Connectivity>)linker.requestBinding("com.belbevan.utils.Connectivity", SignInSuccededRequest.class, getClass().getClassLoader());
    // The members/ key asks for the superclass field injector rather than a provider, so fields
    // declared in BaseRetrofitRequest get filled too.
    supertype = (Binding<BaseRetrofitRequest>)linker.requestBinding("members/com.belbevan.async.spice.requests.BaseRetrofitRequest", SignInSuccededRequest.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set and none in the get set, because construction takes no
    // injected parameters.
    injectMembersBindings.add(mAlarmManager);
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignInSuccededRequest get() {
    SignInSuccededRequest result = new SignInSuccededRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignInSuccededRequest object) {
    object.mAlarmManager = mAlarmManager.get();
    object.mConnectivity = mConnectivity.get();
    supertype.injectMembers(object);
  }

}
