/*
 * Dagger binding that fills the loader's injected RSSReader field. attach asks the linker for the
 * RSSReader binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies the resolved instance into the loader, so attach must run before
 * injectMembers.
 */
package org.mcsoxford.rss;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link Binding} for {@link BelbevanRSSLoader} to request injection of its fields and methods.
 */
public final class BelbevanRSSLoader$$InjectAdapter extends Binding<BelbevanRSSLoader>
        implements MembersInjector<BelbevanRSSLoader> {

    private Binding<RSSReader> mRSSReader;

    public BelbevanRSSLoader$$InjectAdapter() {
        // A null provide key means this binding can only inject members into an existing loader
        // and never constructs one; false marks it as not a singleton.
        super(null, "members/org.mcsoxford.rss.BelbevanRSSLoader", false, BelbevanRSSLoader.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mRSSReader = (Binding<RSSReader>) linker.requestBinding("org.mcsoxford.rss.RSSReader", BelbevanRSSLoader.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mRSSReader);
    }

    @Override
    public void injectMembers(BelbevanRSSLoader object) {
        object.mRSSReader = mRSSReader.get();
    }
}
