package com.belbevan;

import dagger.internal.ModuleAdapter;

/**
 * The adapter Dagger looks up for TestOAApplication.TestModule, written by hand like the app's own.
 */
public final class TestOAApplication$TestModule$$ModuleAdapter extends ModuleAdapter<TestOAApplication.TestModule> {
  private static final String[] INJECTS = {"members/com.belbevan.TestOAApplication", };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public TestOAApplication$TestModule$$ModuleAdapter() {
    super(TestOAApplication.TestModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override
  public TestOAApplication.TestModule newModule() {
    return new TestOAApplication.TestModule();
  }
}
