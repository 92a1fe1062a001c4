package com.belbevan.async.alarms;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.mivonex.scheduler.AbstractAlarmSchedulerService;

/**
 * A {@code Binding<BaseAlarmIntentService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li value="1">Injecting the {@code @Inject}-annotated fields of
 * 			{@link BaseAlarmIntentService} in addition to those of its supertypes.
</ul>
 */
public final class BaseAlarmIntentService$$InjectAdapter extends Binding<BaseAlarmIntentService>
                                 implements MembersInjector<BaseAlarmIntentService>  {
  /**
   * Resolved in attach(); null until the linker has run.
   */
  private Binding<Boolean> mAreTestsRunning;
  private Binding<AbstractAlarmSchedulerService> supertype;

  /** Creates a new binding to {@link BaseAlarmIntentService} members. */
  public BaseAlarmIntentService$$InjectAdapter() {
    // A null provide key means this binding only injects into an existing service and never
    // creates one, which fits an abstract class.
    super(null, "members/com.belbevan.async.alarms.BaseAlarmIntentService", false, BaseAlarmIntentService.class);
  }

  /**
   * Links this Binding to the {@link BaseAlarmIntentService} dependency bindings
   * (as required by {@code InjectAdapter(s)} for any injectable members).
   * <p/>
   * @param linker the linker used for resolution of requested bindings
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mAreTestsRunning = (Binding<Boolean>) linker.requestBinding("java.lang.Boolean", BaseAlarmIntentService.class, getClass().getClassLoader());
    // The parent class is linked through its members key. The last two arguments let it have no
    // injectable members of its own.
    supertype = (Binding<AbstractAlarmSchedulerService>) linker.requestBinding("members/org.mivonex.scheduler.AbstractAlarmSchedulerService", BaseAlarmIntentService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Gets the set of all injectable dependency bindings for {@link BaseAlarmIntentService}.
   * <p/>
   * @param getBindings
      a set in which to store each injectable binding representing a class, instance field, or method's parameter
   * @param injectMembersBindings
      a set in which to store each injectable binding representing the members of a class
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-only dependencies.
    injectMembersBindings.add(mAreTestsRunning);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects each {@code @Inject}-annotated field and method of {@link BaseAlarmIntentService} and 
   * its supertypes.
   * <p/>
   * @param object a partially injected instance of {@link BaseAlarmIntentService}
   */
  @Override
  public void injectMembers(BaseAlarmIntentService object) {
    // Sets this class's own field first and then the parent's members, so the whole class chain is
    // filled.
    object.mAreTestsRunning = mAreTestsRunning.get();
    supertype.injectMembers(object);
  }

}
