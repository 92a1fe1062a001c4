/*
 * Dagger binding that creates DiaryActivity instances and fills their injected members. attach
 * must run first to resolve the Lazy<Boolean> binding and the SectionActivity members binding.
 * getDependencies reports both to the linker, and get constructs an activity and hands it to
 * injectMembers. injectMembers sets this class's field and then delegates to the superclass
 * binding.
 */
package com.belbevan.ui;

import com.belbevan.ui.common.SectionActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DiaryActivity$$InjectAdapter extends Binding<DiaryActivity> implements MembersInjector<DiaryActivity>, Provider<DiaryActivity> {
  private Binding<Lazy<Boolean>> mAreTestsRunning;
  private Binding<SectionActivity> supertype;

  public DiaryActivity$$InjectAdapter() {
    // NOT_SINGLETON means every get call builds a new activity.
    super("com.belbevan.ui.DiaryActivity", "members/com.belbevan.ui.DiaryActivity", NOT_SINGLETON, DiaryActivity.class);
  }

  @SuppressWarnings("unchecked") @Override public void attach(Linker linker) {
    mAreTestsRunning = (Binding<Lazy<Boolean>>) linker.requestBinding("dagger.Lazy<java.lang.Boolean>", DiaryActivity.class, getClass().getClassLoader());
    supertype = (Binding<SectionActivity>) linker.requestBinding("members/com.belbevan.ui.common.SectionActivity", DiaryActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAreTestsRunning);
    injectMembersBindings.add(supertype);
  }

  @Override public DiaryActivity get() {
    DiaryActivity result = new DiaryActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DiaryActivity object) {
    // Stores the Lazy wrapper itself; the Boolean is resolved only when the activity calls get on
    // it.
    object.mAreTestsRunning = mAreTestsRunning.get();
    supertype.injectMembers(object);
  }
}
