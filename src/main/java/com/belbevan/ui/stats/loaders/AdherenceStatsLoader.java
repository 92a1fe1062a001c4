/*
 * Computes a daily dose-adherence bar series. One SQL query counts planned doses and taken doses
 * for each calendar date in the recent period and turns each date into a taken/planned ratio.
 * fillPeriodDates in the base class then adds zero-valued days and sorts the list. The base loader
 * averages each day with the days before it to make a seven-day bar.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.BarEntry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class AdherenceStatsLoader extends BaseSevenDaysLoader<BarEntry> {

    public static final String TAG = AdherenceStatsLoader.class.getSimpleName();

    public AdherenceStatsLoader(Context context, long[] xValues) {
        super(context, xValues);
    }

    @Override
    protected BarEntry createNewEntry(float avg, int xIndex) {
        return new BarEntry(avg, xIndex);
    }

    @Override
    protected final LinkedList<EntryData> fetchEntryDataList() {
        final LinkedList<EntryData> adherenceList = new LinkedList<>();
        Cursor cursor = null;
        try {
            final String query = constructQuery();
            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // A date with planned doses but none taken has no row on the taken side of the
                    // left join. Its ratio is SQL NULL and is stored as 0. Example: 3 planned and
                    // 2 taken give 0.667.
                    float ratio = cursor.isNull(0) ? 0 : cursor.getFloat(0);
                    long utcMillisecondsAtStartOfDay = cursor.getLong(1);

                    adherenceList.add(new EntryData(utcMillisecondsAtStartOfDay, ratio));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed, so dates with no planned doses still appear, with value
        // 0.
        fillPeriodDates(adherenceList);
        return adherenceList;
    }

    private String constructQuery() {
        String yearMonthDayString = "'%Y-%m-%d'";
        String columnFormat = "'%s'";
        // The left join keeps every date that has planned doses. String.format puts each '%s' from
        // columnFormat back into the text, so strftime still gets its seconds specifier. The date
        // becomes its epoch seconds, and multiplying by 1000 gives milliseconds.
        String queryUnformatted = "select taken*1.0/planned, strftime(%s,p.date)*1000 timestamp from (" +
                "select count(*) planned," + SQLUtils.timestampToDate(yearMonthDayString, PlannedDoseDao.Properties.HappenedAt.columnName)
                + " date from %s where " + getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
                + " group by date) p" +
                " left outer join (select count(*) taken," + SQLUtils.timestampToDate(yearMonthDayString, PlannedDoseDao.Properties.HappenedAt.columnName) +
                " date from %s where %s=1 and " + getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
                + " group by date) t on p.date=t.date order by timestamp asc;";

        Object[] args = new String[]{
                columnFormat,
                "PLANNED_DOSE",
                "PLANNED_DOSE", PlannedDoseDao.Properties.Taken.columnName,
                columnFormat
        };
        return String.format(queryUnformatted, args);
    }
}
