package com.belbevan.modules;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AndroidModule>} implementation which satisfies two duties:
 * <ul>
 * <li>Implements {@code Provider<AndroidModule>} so that other bindings may
 * inject a {@code AndroidModule}. This includes both the {@code Module's}
 * {@code @Provides} methods, and user-supplied types that have {@code @Inject}
 * annotations.
 * <li>When requested (typically by {@link Linker#requestLinkedBinding}), it
 * obtains injectable {@code Binding<>}s for this type's constructor parameters.
 * </ul>
 *
 * @generated
 */
public final class AndroidModule$$InjectAdapter extends Binding<AndroidModule> implements Provider<AndroidModule> {
  private Binding<Context> context;

  public AndroidModule$$InjectAdapter() {
    super("com.belbevan.modules.AndroidModule", "members/com.belbevan.modules.AndroidModule", false, AndroidModule.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime so that requests
   * for the constructor's dependencies are filled by their bindings.
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.belbevan.modules.ForApplication()/android.content.Context", AndroidModule.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain bindings for the dependencies of this type.
   * Implementations add a binding for each dependency to the {@code
   * getBindings} parameter.
   *
   * @param getBindings the returned set of bindings; never null, always empty.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * Returns a fully-injected instance of {@code AndroidModule}.
   *
   * @return a fully-injected instance with all of its dependencies populated.
   */
  @Override
  public AndroidModule get() {
    AndroidModule result = new AndroidModule(context.get());
    return result;
  }

}
