package com.belbevan.ui.resources;

import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.utils.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link NewsFragment}'s members. This adapter includes bindings
 * for injected fields and its supertype. This adapter has a reference to {@link BaseSectionFragment}'s
 * members adapter, ensuring that the base class members are injected whenever
 * the subclass members are injected.
 */
public final class NewsFragment$$InjectAdapter extends Binding<NewsFragment>
		implements MembersInjector<NewsFragment>, Provider<NewsFragment> {
	/**
	 * Set in attach(). It must be linked before get() or injectMembers() is called.
	 */
	private Binding<Connectivity> mConnectivity;
	private Binding<BaseSectionFragment> supertype;

	public NewsFragment$$InjectAdapter() {
		// The false flag marks the binding as not a singleton, so each get() builds a new
		// fragment.
		super("com.belbevan.ui.resources.NewsFragment",
				"members/com.belbevan.ui.resources.NewsFragment", false,
				NewsFragment.class);
	}

	/**
	 * Links the injectable {@code @Inject}-annotated fields of {@link NewsFragment}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// The superclass binding is requested with mustHaveInjections false and library true.
		// Linking therefore still succeeds when BaseSectionFragment declares no injected fields.
		mConnectivity = (Binding<Connectivity>) linker.requestBinding(
				"com.belbevan.utils.Connectivity",
				NewsFragment.class, getClass().getClassLoader());
		// Find the bindings for the superclass's dependencies.
		supertype = (Binding<BaseSectionFragment>) linker.requestBinding(
				"members/com.belbevan.ui.common.fragments.base.BaseSectionFragment",
				NewsFragment.class, getClass().getClassLoader(),
				/* mustHaveInjections */false, /* library */true);
	}

	/**
	 * Adds the dependencies of this type to {@code injectMembersBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// This type depends on Connectivity.
		injectMembersBindings.add(mConnectivity);
		// Add binding for members of the superclass.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns a fully-constructed instance of {@code NewsFragment}, 
	 * with its members injected.
	 */
	@Override
	public NewsFragment get() {
		final NewsFragment result = new NewsFragment();
		// The constructor injects nothing, so the fields are filled here, after construction.
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject}-annotated fields in the given instance, 
	 * as well as any inherited by the given instance.
	 */
	@Override
	public void injectMembers(NewsFragment object) {
		// The fragment's own field is set first and the superclass members second, on every call.
		object.mConnectivity = mConnectivity.get();
		// Inject the members of BaseSectionFragment supertype.
		supertype.injectMembers(object);
	}
}
