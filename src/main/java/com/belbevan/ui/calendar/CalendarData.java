/*
 * Builds the per-day marks a calendar shows for a range of dates: days with planned future doses,
 * adherence of past planned doses, and days with logs or notes of the filtered type, plus counts
 * for today. The constructor runs the future, past and log calculations in that order, and each
 * fills its fields only while they are still null. The first and last entries of dateList are
 * taken as the range bounds, so the list must not be empty. The past step may post an event asking
 * for older planned data, but it still queries only what is stored locally at that moment.
 */
package com.belbevan.ui.calendar;

import android.content.Context;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.utils.OADateUtils;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeUtils;

public class CalendarData {
    /**
     * Keyed by the start of each day that had planned doses between the range start and now.
     */
    HashMap<DateTime, CalendarAdherence> pastDatesAdherence;
    /**
     * Start-of-day dates from today to the range end on which a dose prescription has at least one
     * planned instance.
     */
    Set<DateTime> futureDatesAdherence;
    Set<DateTime> datesWithLogs;
    Set<DateTime> datesWithNotes;
    /**
     * Dose occurrences planned for today across all prescriptions. It stays 0 when today is
     * outside the range.
     */
    int todayPrescriptions = 0;
    int todayLogs = 0;

    private final TimeZone timezone;
    private final List<DateTime> dateList;
    private final CALENDAR_FILTER filter;
    /**
     * The oldest locally known planning point. It is read from the database when null and is sent
     * with any request for older data.
     */
    private DateTime lastPlannedInfo ;

    CalendarData(Context context, List<DateTime> dateList, TimeZone timezone, CALENDAR_FILTER filter, DateTime lastPlannedInfo){
        this.timezone = timezone;
        this.dateList = dateList;
        this.filter = filter;
        this.lastPlannedInfo = lastPlannedInfo;

        calculateFutureAdherence(context);
        calculatePastAdherence(context);
        calculateDatesWithLogs(context);
    }

    private void calculateFutureAdherence(Context context) {
        if (futureDatesAdherence == null) {
            futureDatesAdherence = new HashSet<>();
            long startOfToday = org.joda.time.DateTime.now().withTimeAtStartOfDay().getMillis();
            long endOfToday = org.joda.time.DateTime.now().withTime(23, 59, 59, 999).getMillis();
            long startTime = dateList.get(0).getStartOfDay().getMilliseconds(timezone);
            long endTime = dateList.get(dateList.size() - 1).getEndOfDay().getMilliseconds(timezone);
            // Future marks are computed only when today falls inside the displayed range, so a
            // range lying wholly before or after today leaves the set empty.
            if (startOfToday >= startTime && startOfToday <= endTime) {
                // Get all future events
                List<Prescription> prescriptions = getDosePrescriptions(context);
                for (int i = 0; i < prescriptions.size(); i++) {
                    Prescription prescription = prescriptions.get(i);
                    // Instances start at the later of today's start and the prescription's own
                    // timestamp, so nothing is counted before a prescription began.
                    Set<Long> myInstances = prescription.getInstancesForPeriod(Math.max(startOfToday, prescription.getTimestamp()), endTime);
                    // Add the days with planned instances
                    for(Long instance : myInstances)
                        futureDatesAdherence.add(DateTime.forInstant(instance, timezone).getStartOfDay());
                    // and count of today's occurrences
                    todayPrescriptions += prescription.occurrencesInPeriod(startOfToday, endOfToday);
                }
            }
        }
    }

    private void calculatePastAdherence(Context context) {
        if(pastDatesAdherence == null){
            pastDatesAdherence = new HashMap<>();
            DateTime dtStart = dateList.get(0).getStartOfDay();
            // Past adherence runs from the range start up to the current time, not to the range
            // end.
            DateTime dtEnd = DateTime.forInstant(DateTimeUtils.currentTimeMillis(), timezone);
            List<PlannedDose> plannedDoses = getPlannedDoses(context, dtStart, dtEnd);
            for(int i = 0; i<plannedDoses.size(); i++){
                PlannedDose plannedDose = plannedDoses.get(i);
                DateTime dateTimeAtStartOfDay = DateTime.forInstant(plannedDose.getHappenedAt(), timezone).getStartOfDay();
                // The first dose of a day seeds both flags with its taken value, and later doses
                // update them. For example, a taken dose followed by a missed one gives complete
                // false and partial true.
                if(!pastDatesAdherence.containsKey(dateTimeAtStartOfDay))
                    pastDatesAdherence.put(dateTimeAtStartOfDay, new CalendarAdherence(plannedDose.getTaken()));
                else pastDatesAdherence.get(dateTimeAtStartOfDay).touch(plannedDose.getTaken());
            }
        }
    }

    private void calculateDatesWithLogs(Context context) {
        if (datesWithLogs == null) {

            DateTime dtStart = (dateList.get(0)).getStartOfDay();
            DateTime dtEnd = (dateList.get(dateList.size() - 1)).getEndOfDay();

            // Only non-deleted logs of the filter's type that happened within the whole range are
            // read.
            List<OALog> logList = OAGreenDao.getDaoSession(context).queryBuilder(OALog.class)
                    .where(OALogDao.Properties.IsDeletedLocally.eq(false))
                    .where(OALogDao.Properties.HappenedAt.between(dtStart.getMilliseconds(timezone), dtEnd.getMilliseconds(timezone)))
                    .where(OALogDao.Properties.Type.eq(CALENDAR_FILTER.toLogType(filter)))
                    .build().list();


            if (datesWithLogs == null) {
                datesWithLogs = new HashSet<>();
            } else {
                datesWithLogs.clear();
            }
            if (datesWithNotes == null) {
                datesWithNotes = new HashSet<>();
            } else {
                datesWithNotes.clear();
            }

            for (OALog log : logList) {
                DateTime currentTime = DateTime.forInstant(log.getHappenedAt(), timezone).getStartOfDay();
                if (!datesWithLogs.contains(currentTime)) {
                    datesWithLogs.add(currentTime);
                }
                if (log.hasUserNotes() && !datesWithNotes.contains(currentTime)) {
                    datesWithNotes.add(currentTime);
                }
                // This counts logs rather than days, so three logs today make todayLogs 3.
                if (OADateUtils.isToday(currentTime)) {
                    todayLogs ++;
                }
            }

        }
    }



    /**
     * The request for older data does not wait for a reply, so this call returns only the doses
     * that are already stored for the period.
     */
    private List<PlannedDose> getPlannedDoses(Context context, DateTime dtStart, DateTime dtEnd) {
        // If no data, then init
        if (lastPlannedInfo == null) {
            lastPlannedInfo = computeOldestPlanningInLocal(context);
        }
        // A range that starts before the oldest local planning asks for more planned data.
        if (dtStart.lt(lastPlannedInfo)) {
            loadMorePlannedData();
        }

        // Load planned doses in the period
        return OAGreenDao.getDaoSession(context).queryBuilder(PlannedDose.class)
                .where(PlannedDoseDao.Properties.HappenedAt.between(dtStart.getMilliseconds(timezone), dtEnd.getMilliseconds(timezone)))
                .build()
                .list();

    }

    private DateTime computeOldestPlanningInLocal(Context context){
        PlannedDose planned = OAGreenDao.getDaoSession(context).queryBuilder(PlannedDose.class)
                .orderAsc(PlannedDoseDao.Properties.HappenedAt)
                .limit(1)
                .build()
                .unique();
        // With no planned doses stored, now is used, so any range starting in the past triggers a
        // load request.
        return planned == null ? DateTime.now(timezone) : DateTime.forInstant(planned.getHappenedAt(), timezone);
    }

    private void loadMorePlannedData() {
        EventBus.getDefault().post(new CalendarFragmentHolder.LoadMorePlannedDataEvent(lastPlannedInfo));
    }

    /**
     * Only non-deleted prescriptions of the dose type feed the future marks and today's count.
     */
    private List<Prescription> getDosePrescriptions (Context context){
        List<Prescription> prescriptions = OAGreenDao.getDaoSession(context).getPrescriptionDao()
                .queryBuilder()
                .where(PrescriptionDao.Properties.IsDeletedLocally.eq(false))
                .where(PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE.toString()))
                .build().list();
        return prescriptions;
    }

}
