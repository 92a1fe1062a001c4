/*
 * Loads one mood value per calendar date for a line chart. For each date since the start of the
 * day DEFAULT_PERIOD_IN_DAYS ago, the query picks the mood amount of that day's latest log. Each
 * row becomes an EntryData, and each entry takes the value at its own position with no padding, so
 * days without a mood log have no point.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class MoodStatsLoader extends BaseStatsLoader<Entry> {

    public MoodStatsLoader(Context context, long[] xValues) {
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
                    // A null amount is stored as 0.
                    final float mood = cursor.isNull(0) ? 0 : cursor.getFloat(0);
                    // This is the latest happenedAt of the day, not the day's start; EntryData
                    // derives the date from it.
                    final long utcDateTimeStamp = cursor.getLong(1);
                    entries.add(new EntryData(utcDateTimeStamp, mood));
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
        long dtStart = OADateUtils.currentTimeUTC().withTimeAtStartOfDay().minusDays(BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS).
                getMillis();
        // With MAX() as the only aggregate, SQLite takes the bare amount column from the row that
        // holds the maximum, which is the day's last log. The query has no upper time bound and no
        // ORDER BY, so row order is left to SQLite, and loadInBackground reads from the last row
        // backwards.
        String queryUnformatted = "Select %s,MAX(%s)," + SQLUtils.timestampToDate(yearMonthDayString, OALogDao.Properties.HappenedAt.columnName) +
                " date from %s where %s='%s' and %s=0 and %s >= %s group by date;";

        Object[] args = new String[]{
                OALogDao.Properties.Amount.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName, "MoodLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                String.valueOf(dtStart)
        };
        return String.format(queryUnformatted, args);
    }
}
