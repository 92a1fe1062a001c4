package org.mivonex.timeui;

/**
 * Implemented by an activity that wants to provide the time to an inner fragment.
 */
public interface ITimeProvider {

    /**
     * Milliseconds. The picker fragment uses this as its starting time when no non-zero timestamp
     * argument is set.
     */
    long getTimeProvided();
}
