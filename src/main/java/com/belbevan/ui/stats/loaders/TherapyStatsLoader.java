/*
 * Marks each calendar day that has at least one therapy log not deleted locally. The query returns
 * one row per such day after the start of the last date to fetch, with a constant value of 1 in
 * each row. The rows become EntryData items that are handed to fillPeriodDates before the list is
 * returned. createNewEntry turns a value and an x position into a BarEntry for the seven-day base
 * loader.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.BarEntry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class TherapyStatsLoader extends BaseSevenDaysLoader<BarEntry> {
    public static final String TAG = TherapyStatsLoader.class.getSimpleName();

    public TherapyStatsLoader(Context context, long[] dateToFetch) {
        super(context, dateToFetch);
    }

    @Override
    protected BarEntry createNewEntry(float value, int position) {
        return new BarEntry(value,position);
    }

    @Override
    protected LinkedList<EntryData> fetchEntryDataList() {
        // entries are keys with timestamp and value of 1;
        LinkedList<EntryData> therapyList = new LinkedList<>();
        Cursor cursor = null;
        try{
            String query = constructQuery();
            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()){
                    // Column 0 is the constant 1, and column 1 is a timestamp from that day's
                    // group.
                    therapyList.add(new EntryData(cursor.getLong(1), cursor.getFloat(0)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs after the cursor has been closed, on the same list that is returned.
        fillPeriodDates(therapyList);
        return therapyList;
    }

    private String constructQuery() {
        String dateFormat = "'%Y-%m-%d'";

        Object[] details = new String[]{
                OALogDao.Properties.HappenedAt.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName,
                "TherapyLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                String.valueOf(getLastDateToFetch().toDateTimeAtStartOfDay().getMillis()),
                String.valueOf(BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS+7)
        };

        String queryUnformatted = "select 1, %s,"
                + SQLUtils.timestampToDate(dateFormat, OALogDao.Properties.HappenedAt.columnName)
                + " date from %s where %s='%s' and %s=0 and %s>%s " +
                " group by date order by date limit %s;";

        return String.format(queryUnformatted, details);
    }
}
