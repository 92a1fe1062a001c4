/*
 * Hooks VideoPlaceholderFragment into the Dagger 1 object graph. attach asks the linker for the
 * Connectivity binding and for the members injector of BaseConnectivityFragment. getDependencies
 * reports both as member-injection dependencies. get builds a fragment with its no-argument
 * constructor and injects it. injectMembers fills mConnectivity and then hands the same object to
 * the parent injector. attach must run before get or injectMembers, because both binding fields
 * stay null until then.
 */
package com.belbevan.ui.therapy;

import com.belbevan.ui.common.fragments.base.BaseConnectivityFragment;
import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding helper class for the {@link com.belbevan.ui.therapy.VideoPlaceholderFragment} class.
 * This installs the necessary provision methods to satisfy the {@link dagger.ObjectGraph}.
 */
public final class VideoPlaceholderFragment$$InjectAdapter extends Binding<VideoPlaceholderFragment> implements MembersInjector<VideoPlaceholderFragment>, Provider<VideoPlaceholderFragment> {
  /**
   * Supplies the fragment's mConnectivity field and is resolved in attach.
   */
  private Binding<Connectivity> mConnectivity;
  /**
   * Members injector of the parent class, so fields declared on BaseConnectivityFragment are
   * injected as well.
   */
  private Binding<BaseConnectivityFragment> supertype;

  public VideoPlaceholderFragment$$InjectAdapter() {
    // The first key is used when the fragment is provided and the second when only its members are
    // injected; false is the singleton flag, so get builds a new fragment on each call.
    super("com.belbevan.ui.therapy.VideoPlaceholderFragment", "members/com.belbevan.ui.therapy.VideoPlaceholderFragment", false, VideoPlaceholderFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConnectivity = (Binding<Connectivity>) linker.requestBinding("com.belbevan.utils.Connectivity", VideoPlaceholderFragment.class, getClass().getClassLoader());
    // Requested under the members key, so the parent is only field-injected here and never
    // constructed.
    supertype = (Binding<BaseConnectivityFragment>) linker.requestBinding("members/com.belbevan.ui.common.fragments.base.BaseConnectivityFragment", VideoPlaceholderFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because get uses the no-argument constructor and needs no
    // constructor arguments.
    injectMembersBindings.add(mConnectivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public VideoPlaceholderFragment get() {
    VideoPlaceholderFragment result = new VideoPlaceholderFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VideoPlaceholderFragment object) {
    object.mConnectivity = mConnectivity.get();
    // The fragment's own field is set first, then the inherited fields through the parent
    // injector.
    supertype.injectMembers(object);
  }

}
