/*
 * Lets a calendar component report and change its active CALENDAR_FILTER.
 */
package com.belbevan.ui.calendar;

public interface ICalendarFilterable {

    CALENDAR_FILTER getCurrentFilter();

    void setFilter(CALENDAR_FILTER filter);

}
