package org.mivonex.scheduler.model;

/**
 * The Interface Injectator, in case you want to register some injectable classes.
 */
public interface Injectator {
    /**
     * Inject.
     *
     * @param target
     *            the target
     */
    void inject(Object target);
}
