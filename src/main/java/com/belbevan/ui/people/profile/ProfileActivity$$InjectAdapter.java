package com.belbevan.ui.people.profile;

import com.belbevan.ui.common.BaseHomeAsUpActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} for
 * implementing a {@code dagger.MembersInjector} by directly assigning to injectable fields.
 * Any supertype bindings will also be injected.
 */
public final class ProfileActivity$$InjectAdapter extends Binding<ProfileActivity>
    implements MembersInjector<ProfileActivity>, Provider<ProfileActivity> {

  private Binding<Lazy<Long>> mProfileExpiringCache;
  private Binding<BaseHomeAsUpActivity> supertype;

  /**
   * Creates an unbound binding.
   */
  public ProfileActivity$$InjectAdapter() {
    super("com.belbevan.ui.people.profile.ProfileActivity",
        "members/com.belbevan.ui.people.profile.ProfileActivity",
            NOT_SINGLETON, ProfileActivity.class);
  }

  /**
   * Links this binding to its dependencies and injects field bindings. Even if they will never be
   * used, injection members should be linked as the dependencies may include a circular binding.
   */
  @Override public void attach(Linker linker) {
    // Any Lazy<Long> binding in the graph satisfies this key.
    mProfileExpiringCache =
        (Binding<Lazy<Long>>) linker.requestBinding("dagger.Lazy<java.lang.Long>", ProfileActivity.class, getClass().getClassLoader());
    // Requested as a members binding, so fields declared in BaseHomeAsUpActivity are injected as
    // well.
    supertype = (Binding<BaseHomeAsUpActivity>) linker.requestBinding("members/com.belbevan.ui.common.BaseHomeAsUpActivity", ProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as members dependencies, so the linker resolves them before injection.
    injectMembersBindings.add(mProfileExpiringCache);
    injectMembersBindings.add(supertype);
  }

  @Override public ProfileActivity get() {
    // A no-arg construction followed by field injection, the same path injectMembers gives an
    // existing instance.
    ProfileActivity result = new ProfileActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ProfileActivity object) {
    // The Lazy itself is assigned. Its Long is read only when get() is called, which
    // ProfileActivity does on each cache lookup and request.
    object.mProfileExpiringCache = mProfileExpiringCache.get();
    supertype.injectMembers(object);
  }

}
