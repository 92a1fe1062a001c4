/*
 * Supplies FCMListenerService instances and fills their injected fields for the object graph.
 * attach must run before get or injectMembers, because it looks up the bindings for the two Lazy
 * fields and for the FirebaseMessagingService members. getDependencies reports these bindings only
 * as members-injection dependencies, since the constructor takes no arguments. get builds a new
 * service and passes it to injectMembers, which sets both Lazy fields and then lets the superclass
 * binding inject inherited members.
 */
package com.belbevan.async.push;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.octo.android.robospice.SpiceManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify by hand.
 */
public final class FCMListenerService$$InjectAdapter extends Binding<FCMListenerService> implements MembersInjector<FCMListenerService>, Provider<FCMListenerService> {
  /**
   * Both fields are Lazy wrappers, so the NotificationManager and SpiceManager themselves are
   * created only when the service first calls get() on them.
   */
  private Binding<Lazy<NotificationManager>> mNotificationManager;
  private Binding<Lazy<SpiceManager>> mSpiceManager;
  private Binding<FirebaseMessagingService> supertype;

  public FCMListenerService$$InjectAdapter() {
    // The first key provides instances and the second injects members. NOT_SINGLETON makes every
    // get return a new service.
    super("com.belbevan.async.push.FCMListenerService", "members/com.belbevan.async.push.FCMListenerService", NOT_SINGLETON, FCMListenerService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mNotificationManager = (Binding<Lazy<NotificationManager>>) linker.requestBinding("dagger.Lazy<android.app.NotificationManager>", FCMListenerService.class, getClass().getClassLoader());
    mSpiceManager = (Binding<Lazy<SpiceManager>>) linker.requestBinding("dagger.Lazy<com.octo.android.robospice.SpiceManager>", FCMListenerService.class, getClass().getClassLoader());
    supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", FCMListenerService.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mNotificationManager);
    injectMembersBindings.add(mSpiceManager);
    injectMembersBindings.add(supertype);
  }

  @Override public FCMListenerService get() {
    FCMListenerService result = new FCMListenerService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FCMListenerService object) {
    object.mNotificationManager = mNotificationManager.get();
    object.mSpiceManager = mSpiceManager.get();
    supertype.injectMembers(object);
  }

}
