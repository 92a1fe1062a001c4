/*
 * Registers CalculateNewEventsRequest with the Dagger object graph and fills its injected fields.
 * attach looks up the RSSReader binding and the members binding of BaseRetrofitRequest, and
 * getDependencies reports both for graph checks. get builds a new request and fills it through
 * injectMembers. attach must run before get or injectMembers, because both read the two bindings
 * that attach sets and that stay null until then.
 */
package com.belbevan.async.spice.requests.local_event_notifications;

import com.belbevan.async.spice.requests.BaseRetrofitRequest;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import org.mcsoxford.rss.RSSReader;

public final class CalculateNewEventsRequest$$InjectAdapter extends Binding<CalculateNewEventsRequest> implements MembersInjector<CalculateNewEventsRequest>, Provider<CalculateNewEventsRequest> {
  private Binding<RSSReader> mRSSReader;
  private Binding<BaseRetrofitRequest> supertype;

  public CalculateNewEventsRequest$$InjectAdapter() {
    // NOT_SINGLETON makes each get call return a new request. The "members/" key names the
    // field-injection binding, which is separate from the provider key.
    super("com.belbevan.async.spice.requests.local_event_notifications.CalculateNewEventsRequest", "members/com.belbevan.async.spice.requests.local_event_notifications.CalculateNewEventsRequest", NOT_SINGLETON, CalculateNewEventsRequest.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mRSSReader = (Binding<RSSReader>) linker.requestBinding("org.mcsoxford.rss.RSSReader", CalculateNewEventsRequest.class, getClass().getClassLoader());
    // The superclass is looked up by its members key so that BaseRetrofitRequest's own injected
    // fields are filled on the same object.
    supertype = (Binding<BaseRetrofitRequest>) linker.requestBinding("members/com.belbevan.async.spice.requests.BaseRetrofitRequest", CalculateNewEventsRequest.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies go into the members set and getBindings stays empty, since the request is
    // built with its no-argument constructor.
    injectMembersBindings.add(mRSSReader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CalculateNewEventsRequest get() {
    CalculateNewEventsRequest result = new CalculateNewEventsRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CalculateNewEventsRequest object) {
    // The subclass field is set first, then the superclass fills its own fields.
    object.mRSSReader = mRSSReader.get();
    supertype.injectMembers(object);
  }

}
