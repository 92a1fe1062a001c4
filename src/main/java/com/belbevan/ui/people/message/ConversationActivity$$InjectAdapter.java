/*
 * Dagger binding that builds and fills in a ConversationActivity. attach() must run before get()
 * or injectMembers(), because it resolves the two bindings those methods read. One binding is for
 * the lazy NotificationManager; the other is a members-only binding for
 * BaseLoggedInHomeAsUpActivity. get() calls the no-arg constructor and then injectMembers().
 * injectMembers() assigns the activity's own field first and then hands the object to the
 * supertype binding, so inherited fields are filled in the same pass.
 */
package com.belbevan.ui.people.message;

import android.app.NotificationManager;

import com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class representing dependency-injection information for the
 * com.belbevan.ui.people.message.ConversationActivity class.  This
 * constructor information will be used by the dependency injector to provide
 * instances of this class in the object graph.
 */
public final class ConversationActivity$$InjectAdapter
        extends Binding<ConversationActivity> implements MembersInjector<ConversationActivity>, Provider<ConversationActivity> {
    private Binding<Lazy<NotificationManager>> mNotificationManager;
    /**
     * Members-only binding for the superclass; it injects inherited fields on the same object
     * rather than providing a new one.
     */
    private Binding<BaseLoggedInHomeAsUpActivity> supertype;

    /**
     * Creates the binding for ConversationActivity.
     */
    public ConversationActivity$$InjectAdapter() {
        super("com.belbevan.ui.people.message.ConversationActivity", "members/com.belbevan.ui.people.message.ConversationActivity", NOT_SINGLETON, ConversationActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mNotificationManager = (Binding<Lazy<NotificationManager>>) linker.requestBinding("dagger.Lazy<android.app.NotificationManager>", ConversationActivity.class, getClass().getClassLoader());
        supertype = (Binding<BaseLoggedInHomeAsUpActivity>) linker.requestBinding("members/com.belbevan.ui.common.BaseLoggedInHomeAsUpActivity", ConversationActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are needed only for member injection, so nothing is added to the
        // constructor-dependency set.
        injectMembersBindings.add(mNotificationManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ConversationActivity get() {
        ConversationActivity result = new ConversationActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConversationActivity object) {
        object.mNotificationManager = mNotificationManager.get();
        // Delegating to the supertype binding fills the fields declared on
        // BaseLoggedInHomeAsUpActivity, which this class does not assign itself.
        supertype.injectMembers(object);
    }

}
