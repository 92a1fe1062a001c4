package com.belbevan.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import org.mcsoxford.rss.RSSReader;

/**
 * A manifest of {@link RSSModule}.
 *
 * @see Module
 */
public final class RSSModule$$ModuleAdapter extends ModuleAdapter<RSSModule> {
  /**
   * Entry-point keys for BelbevanRSSLoader and CalculateNewEventsRequest, kept in step with the
   * injects list.
   */
  private static final String[] INJECTS = { "members/org.mcsoxford.rss.BelbevanRSSLoader", "members/com.belbevan.async.spice.requests.local_event_notifications.CalculateNewEventsRequest", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Including RetrofitModule pulls its bindings into any graph built from this module.
   */
  private static final Class<?>[] INCLUDES = { RetrofitModule.class, };

  public RSSModule$$ModuleAdapter() {
    super(RSSModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public RSSModule newModule() {
    return new RSSModule();
  }

  @Override public void getBindings(BindingsGroup map, RSSModule module) {
    map.contributeProvidesBinding("org.mcsoxford.rss.RSSReader", new ProvideRSSReaderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<RSSReader>} implementation which satisfies
   * a Dagger dependency using a {@code @Provides}-annotated method on RSSModule.
   */
  public static final class ProvideRSSReaderProvidesAdapter extends ProvidesBinding<RSSReader> implements Provider<RSSReader> {
    private final RSSModule module;

    public ProvideRSSReaderProvidesAdapter(RSSModule module) {
      // false: get() builds a new reader on every call, as provideRSSReader has no @Singleton.
      super("org.mcsoxford.rss.RSSReader", false, "com.belbevan.modules.RSSModule", "provideRSSReader");
      this.module = module;
      setLibrary(true /* library */);
    }

    @Override public RSSReader get() {
      return module.provideRSSReader();
    }
  }
}
