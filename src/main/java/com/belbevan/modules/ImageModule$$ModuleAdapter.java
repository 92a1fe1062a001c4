/*
 * Registers ImageModule's two provider methods with the Dagger 1 object graph. The constructor
 * passes the module's flags and entry points, and newModule creates the module instance.
 * getBindings wraps each provider method in an adapter whose get() calls back into that one
 * instance.
 */
package com.belbevan.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@link ImageModule}.
 *
 * @see Module
 */
public final class ImageModule$$ModuleAdapter extends ModuleAdapter<ImageModule> {
  /**
   * Members-injection keys for FormUtils and InitialActivity, which must stay in step with the
   * injects list on ImageModule.
   */
  private static final String[] INJECTS = { "members/com.belbevan.utils.FormUtils", "members/com.belbevan.ui.login.InitialActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ImageModule$$ModuleAdapter() {
    // The arguments after INCLUDES are, in Dagger 1 order, overrides=false, complete=false and
    // library=true, matching the ImageModule annotation.
    super(ImageModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public ImageModule newModule() {
    return new ImageModule();
  }

  @Override public void getBindings(BindingsGroup map, ImageModule module) {
    // Keyed by the bare type int[], so any unqualified int[] injected through this graph receives
    // the background array.
    map.contributeProvidesBinding("int[]", new ProvideBACKGROUNDSProvidesAdapter(module));
    map.contributeProvidesBinding("java.lang.Integer", new ProvideInitialImageProvidesAdapter(module));
  }

  /**
   * A {@code Binding<int[]>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on ImageModule.
   */
  public static final class ProvideBACKGROUNDSProvidesAdapter extends ProvidesBinding<int[]> implements Provider<int[]> {
    private final ImageModule module;

    public ProvideBACKGROUNDSProvidesAdapter(ImageModule module) {
      // true marks the binding as a singleton, following @Singleton on provideBACKGROUNDS, so the
      // graph builds the array once and hands out that same instance.
      super("int[]", true, "com.belbevan.modules.ImageModule", "provideBACKGROUNDS");
      this.module = module;
      setLibrary(true /* library */);
    }

    @Override public int[] get() {
      return module.provideBACKGROUNDS();
    }
  }

  /**
   * A {@code Binding<Integer>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on ImageModule.
   */
  public static final class ProvideInitialImageProvidesAdapter extends ProvidesBinding<Integer> implements Provider<Integer> {
    private final ImageModule module;

    public ProvideInitialImageProvidesAdapter(ImageModule module) {
      // false because provideInitialImage has no @Singleton, so each request calls it again; its
      // int result is keyed and returned boxed as Integer.
      super("java.lang.Integer", false, "com.belbevan.modules.ImageModule", "provideInitialImage");
      this.module = module;
      setLibrary(true /* library */);
    }

    @Override public Integer get() {
      return module.provideInitialImage();
    }
  }
}
