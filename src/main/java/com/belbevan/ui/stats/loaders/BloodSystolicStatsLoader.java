/*
 * Loads systolic blood-pressure readings for a line chart, one per calendar date within the period
 * set by getTimeRestriction. Each cursor row becomes an EntryData. Each chart entry uses the value
 * at its own list position as it is, so dates with no reading simply have no point.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class BloodSystolicStatsLoader extends BaseStatsLoader<Entry> {

    public BloodSystolicStatsLoader(Context context, long[] xValues) {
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
                    // NULL readings become 0; reading through getInt drops any fractional part
                    // before the value is stored as a float.
                    final float reading = cursor.isNull(0) ? 0 : cursor.getInt(0);
                    // The raw happenedAt of the chosen reading, not the day's start; EntryData
                    // takes its date from it.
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
        // One row per day comes from grouping by date. The systolic value and time are bare
        // columns, which SQLite fills from one row of the group. Only non-deleted blood-pressure
        // logs inside the time window are read.
        String queryUnformatted = "Select %s,%s," + SQLUtils.timestampToDate(yearMonthDayString, OALogDao.Properties.HappenedAt.columnName) +
                " date from %s where %s='%s' and %s=0 and " + getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
                + " group by date order by %s asc;";

        Object[] args = new String[]{
                OALogDao.Properties.Systolic.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName, "BloodPressureLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName
        };
        return String.format(queryUnformatted, args);
    }
}
