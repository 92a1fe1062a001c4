/*
 * Loads diastolic blood-pressure readings for a line chart, one per calendar date within the
 * period set by getTimeRestriction. Each cursor row becomes an EntryData. Each entry takes the
 * value at its own list position, with no averaging or padding, so days without a reading are
 * absent from the chart.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class BloodDiastolicStatsLoader extends BaseStatsLoader<Entry> {

    public BloodDiastolicStatsLoader(Context context, long[] xValues) {
        super(context, xValues);
    }

    @Override
    protected Entry createEntryForPosition(LinkedList<EntryData> dataArrayList, int position, int xIndex) {
        return new Entry(dataArrayList.get(position).value, xIndex);
    }

    @Override
    protected LinkedList<EntryData> fetchEntryDataList() {
        final LinkedList<EntryData> entries = new LinkedList<>();
        Cursor cursor = null;
        try {
            final String query = constructQuery();
            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // A missing reading counts as 0; getInt drops any fractional part.
                    final float reading = cursor.isNull(0) ? 0 : cursor.getInt(0);
                    // This is the reading's happenedAt, not the start of its day; EntryData
                    // derives the date from it.
                    final long utcDateTimeStamp = cursor.getLong(1);
                    entries.add(new EntryData(utcDateTimeStamp, reading));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    private String constructQuery() {
        String yearMonthDayString = "'%Y-%m-%d'";
        // Grouping by date gives one row per day. The reading and its time are bare columns, which
        // SQLite takes from one row of that day's group. Rows flagged as deleted locally are
        // excluded by requiring the flag to be 0.
        String queryUnformatted = "Select %s,%s," + SQLUtils.timestampToDate(yearMonthDayString, OALogDao.Properties.HappenedAt.columnName) +
                " date from %s where %s='%s' and %s=0 and " + getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
                + " group by date order by %s asc;";

        Object[] args = new String[]{
                OALogDao.Properties.Diastolic.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName, "BloodPressureLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName
        };
        return String.format(queryUnformatted, args);
    }
}
