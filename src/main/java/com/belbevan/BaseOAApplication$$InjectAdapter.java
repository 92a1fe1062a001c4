package com.belbevan;

import com.google.android.gms.analytics.GoogleAnalytics;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BaseOAApplication>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * {@linkplain #get() Creating} new instances of {@link BaseOAApplication}
 * by keying off the of the generated {@code BaseOAApplication$$InjectAdapter}
 * constructors defined for each {@code @Inject}-annotated constructor.
 * <li value="1">Injecting the {@code @Inject}-annotated fields of
 * 			{@link BaseOAApplication} in addition to those of its supertypes.
 * <li value="1">Injecting the {@code @Inject}-annotated methods of
 * 			{@link BaseOAApplication} in addition to those of its supertypes.
</ul>
 */
public final class BaseOAApplication$$InjectAdapter extends Binding<BaseOAApplication>
                                 implements MembersInjector<BaseOAApplication>, Provider<BaseOAApplication>  {
  /**
   * Resolved in attach(); null until the linker has run.
   */
  private Binding<Boolean> mAreTestsRunning;
  private Binding<Lazy<GoogleAnalytics>> mGoogleAnalytics;

  /** Creates a new binding to {@link BaseOAApplication} members. */
  public BaseOAApplication$$InjectAdapter() {
    // The first key lets the graph provide new instances, and the "members/" key serves injection
    // into an existing one. false means each get() builds a new instance rather than reusing one.
    super("com.belbevan.BaseOAApplication", "members/com.belbevan.BaseOAApplication", false,
          BaseOAApplication.class);
  }

  /**
   * Links this Binding to the {@link BaseOAApplication} dependency bindings
   * (as required by {@code InjectAdapter(s)} for any injectable members).
   * <p/>
   * @param linker the linker used for resolution of requested bindings
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Looked up by type key, so the graph must bind a plain java.lang.Boolean and GoogleAnalytics.
    // Lazy delays creating the analytics instance until its get() is first called.
    mAreTestsRunning = (Binding<Boolean>) linker.requestBinding("java.lang.Boolean", BaseOAApplication.class, getClass().getClassLoader());
    mGoogleAnalytics = (Binding<Lazy<GoogleAnalytics>>) linker.requestBinding("dagger.Lazy<com.google.android.gms.analytics.GoogleAnalytics>", BaseOAApplication.class, getClass().getClassLoader());
  }

  /**
   * Gets the set of all injectable dependency bindings for {@link BaseOAApplication}.
   * <p/>
   * @param getBindings
      a set in which to store each injectable binding representing a class, instance field, or method's parameter
   * @param injectMembersBindings
      a set in which to store each injectable binding representing the members of a class
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field injections, so they go in the members set. Nothing goes in getBindings
    // because the constructor takes no arguments.
    injectMembersBindings.add(mAreTestsRunning);
    injectMembersBindings.add(mGoogleAnalytics);
  }

  /**
   * Creates a new instance of {@link BaseOAApplication} and injects its members
   * (both {@code @Inject}-annotated constructors and fields, as well as any other 
   * injectable dependencies newly available from the current object graph).
   * <p/>
   * @return a fully injected instance of {@link BaseOAApplication}
   */
  @Override
  public BaseOAApplication get() {
    // No-argument constructor followed by field injection. No supertype binding is requested, so
    // only these two fields are set.
    BaseOAApplication result = new BaseOAApplication();
    injectMembers(result);
    return result;
  }

  /**
   * Injects each {@code @Inject}-annotated field and method of {@link BaseOAApplication} and 
   * its supertypes.
   * <p/>
   * @param object a partially injected instance of {@link BaseOAApplication}
   */
  @Override
  public void injectMembers(BaseOAApplication object) {
    // The Lazy wrapper itself is stored, so GoogleAnalytics is built only when the field's get()
    // is first called.
    object.mAreTestsRunning = mAreTestsRunning.get();
    object.mGoogleAnalytics = mGoogleAnalytics.get();
  }

}
