/*
 * Tracks one day's dose adherence: complete stays true only if every dose was taken, and partial
 * becomes true once any dose was.
 */
package com.belbevan.ui.calendar;

public class CalendarAdherence{
    boolean complete;
    boolean partial;
    CalendarAdherence(boolean initialValue){
        complete = initialValue;
        partial = complete;
    }
    void touch(boolean newAdherence){
        complete &= newAdherence;
        partial |= newAdherence;
    }
}
