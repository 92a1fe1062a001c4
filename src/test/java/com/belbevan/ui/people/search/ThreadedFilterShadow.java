package com.belbevan.ui.people.search;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric filters on the main thread; a device filters on the Filter's own worker thread. The
 * search filter blocks its thread until the request's listener runs on the main thread, so it
 * needs the device's behaviour: this shadow runs Android's own Filter.filter.
 */
@Implements(Filter.class)
public class ThreadedFilterShadow {

    @RealObject
    private Filter mRealFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, mRealFilter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
