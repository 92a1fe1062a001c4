/*
 * Registers LogOutRequest with the Dagger object graph and fills its injected fields. attach looks
 * up bindings for the AlarmManager, the NotificationManager and BaseRetrofitRequest's members, and
 * getDependencies reports all three. get creates a new LogOutRequest and passes it through
 * injectMembers. attach has to run before get or injectMembers, which dereference the bindings it
 * stores.
 */
package com.belbevan.async.spice.requests.logout;

import android.app.AlarmManager;
import android.app.NotificationManager;

import com.belbevan.async.spice.requests.BaseRetrofitRequest;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LogOutRequest$$InjectAdapter extends Binding<LogOutRequest> implements MembersInjector<LogOutRequest>, Provider<LogOutRequest> {
  private Binding<AlarmManager> mAlarmManager;
  private Binding<NotificationManager> mNotificationManager;
  private Binding<BaseRetrofitRequest> supertype;

  public LogOutRequest$$InjectAdapter() {
    // NOT_SINGLETON makes each get call return a new request object.
    super("com.belbevan.async.spice.requests.logout.LogOutRequest", "members/com.belbevan.async.spice.requests.logout.LogOutRequest", NOT_SINGLETON, LogOutRequest.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mAlarmManager = (Binding<AlarmManager>) linker.requestBinding("android.app.AlarmManager", LogOutRequest.class, getClass().getClassLoader());
    mNotificationManager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", LogOutRequest.class, getClass().getClassLoader());
    // The superclass binding is requested by its members key, so its injected fields land on this
    // same instance.
    supertype = (Binding<BaseRetrofitRequest>) linker.requestBinding("members/com.belbevan.async.spice.requests.BaseRetrofitRequest", LogOutRequest.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set only; nothing is passed to the constructor.
    injectMembersBindings.add(mAlarmManager);
    injectMembersBindings.add(mNotificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LogOutRequest get() {
    LogOutRequest result = new LogOutRequest();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LogOutRequest object) {
    // Both system-service fields are set before the superclass injects its own members.
    object.mAlarmManager = mAlarmManager.get();
    object.mNotificationManager = mNotificationManager.get();
    supertype.injectMembers(object);
  }

}
