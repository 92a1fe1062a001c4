/*
 * Lists the calendar's filter choices, each with the label that toString returns, and maps each
 * choice to the log type its logs are queried by.
 */
package com.belbevan.ui.calendar;

import com.belbevan.model.ILoggableItem.LOGGABLE_TYPE;

import static com.belbevan.model.ILoggableItem.LOGGABLE_TYPE.DOSE_LOG;
import static com.belbevan.model.ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG;
import static com.belbevan.model.ILoggableItem.LOGGABLE_TYPE.MOOD_LOG;
import static com.belbevan.model.ILoggableItem.LOGGABLE_TYPE.PAIN_LOG;
import static com.belbevan.model.ILoggableItem.LOGGABLE_TYPE.THERAPY_LOG;

public enum CALENDAR_FILTER {
    DOSE("Doses"), SYMPTOMS("Symptoms"), EXERCISE("Exercise"), MOOD("Mood"), THERAPY("Therapy");
    /**
     * Used when no filter has been chosen.
     */
    static final CALENDAR_FILTER DEFAULT_FILTER = DOSE;
    private final String mValue;

    CALENDAR_FILTER(final String text) {
        this.mValue = text;
    }

    public static LOGGABLE_TYPE toLogType(CALENDAR_FILTER calendarFilter){
        // SYMPTOMS maps to pain logs. A null filter matches no case and falls back to DOSE_LOG,
        // since == comparisons do not throw on null.
        return calendarFilter == DOSE ? DOSE_LOG : calendarFilter == SYMPTOMS ? PAIN_LOG : calendarFilter == EXERCISE ? EXERCISE_LOG :
                calendarFilter == THERAPY ? THERAPY_LOG : calendarFilter == MOOD ? MOOD_LOG : DOSE_LOG;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
