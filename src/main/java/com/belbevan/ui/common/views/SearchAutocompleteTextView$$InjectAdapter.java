/*
 * Dagger binding that fills the mAreTestsRunning field of SearchAutocompleteTextView. attach
 * resolves the Lazy<Boolean> binding through the linker, and getDependencies reports it as a
 * members-injection dependency. injectMembers then copies its value into the view. attach must run
 * before injectMembers, since the binding field is null until then.
 */
package com.belbevan.ui.common.views;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SearchAutocompleteTextView$$InjectAdapter extends Binding<SearchAutocompleteTextView>
        implements MembersInjector<SearchAutocompleteTextView> {
    private Binding<Lazy<Boolean>> mAreTestsRunning;

    public SearchAutocompleteTextView$$InjectAdapter() {
        super(null, "members/com.belbevan.ui.common.views.SearchAutocompleteTextView", false,
                SearchAutocompleteTextView.class);
    }

    @Override public void attach(Linker linker) {
        mAreTestsRunning = (Binding<Lazy<Boolean>>) linker.requestBinding("dagger.Lazy<java.lang.Boolean>",
                SearchAutocompleteTextView.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mAreTestsRunning);
    }

    @Override public void injectMembers(SearchAutocompleteTextView object) {
        object.mAreTestsRunning = mAreTestsRunning.get();
    }
}
