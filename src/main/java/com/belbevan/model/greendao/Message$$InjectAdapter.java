/*
 * Supplies Message instances to the dependency graph and fills their injectable fields. attach
 * must run first: it looks up the binding for the lazily provided endpoint string and the member
 * binding of the OASynchronizable base class. injectMembers then reads from both, setting
 * mEndpoint and letting the base binding fill the inherited fields.
 */
package com.belbevan.model.greendao;

import com.belbevan.model.OASynchronizable;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

        public final class Message$$InjectAdapter extends Binding<Message>
      implements MembersInjector<Message>, Provider<Message> {
    private Binding<Lazy<String>> mEndpoint;
    private Binding<OASynchronizable> supertype;

    public Message$$InjectAdapter() {
        // The two strings are the keys this binding answers to: one for providing a new Message,
        // and the "members/" one for injecting an existing instance.
        super("com.belbevan.model.greendao.Message", "members/com.belbevan.model.greendao.Message", false, Message.class);
      }

    @Override
    public void attach(Linker linker) {
        mEndpoint = (Binding<Lazy<String>>) linker.requestBinding("dagger.Lazy<java.lang.String>", Message.class,
          getClass().getClassLoader());
        supertype = (Binding<OASynchronizable>) linker.requestBinding("members/com.belbevan.model.OASynchronizable", Message.class,
          getClass().getClassLoader(), false, true);
      }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mEndpoint);
        injectMembersBindings.add(supertype);
      }

    @Override
    public Message get() {
        Message result = new Message();
        injectMembers(result);
        return result;
      }

    @Override
    public void injectMembers(Message object) {
        object.mEndpoint = mEndpoint.get();
        supertype.injectMembers(object);
      }
    }
