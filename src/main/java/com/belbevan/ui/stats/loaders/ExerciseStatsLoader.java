/*
 * Turns exercise logs into seven-day bars showing how many recent days had any exercise. The query
 * gives one row per calendar date with a logged exercise, each worth 1. fillPeriodDates adds 0 for
 * the other days, and the base class averages seven days. Example: exercise on 3 of 7 days gives
 * 3/7, shown as about 42.9.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class ExerciseStatsLoader extends BaseSevenDaysLoader<BarEntry> {

    public static final String TAG = ExerciseStatsLoader.class.getSimpleName();

    public ExerciseStatsLoader(Context context, long[] xValues) {
        super(context, xValues);
    }

    @Override
    protected BarEntry createNewEntry(float avg, int xIndex) {
        return new BarEntry(avg, xIndex);
    }

    @Override
    protected LinkedList<EntryData> fetchEntryDataList() {

        final LinkedList<EntryData> exerciseList = new LinkedList<>();
        Cursor cursor = null;
        try {
            final String query = constructQuery();

            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column 1 is the log's happenedAt rather than the start of its day; the date
                    // used for matching comes from EntryData.
                    long utcMillisecondsAtStartOfDay = cursor.getLong(1);
                    exerciseList.add(new EntryData(utcMillisecondsAtStartOfDay, cursor.getFloat(0)));
                    // Column 2 is the grouped date string, read here only for the debug log.
                    Log.d(TAG, "Reading date " + cursor.getString(2) + " with value " + cursor.getFloat(0) + ", created " + exerciseList.getLast().entryLocalDate.toString() + " timestamp: " + utcMillisecondsAtStartOfDay);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Padding matches days by date, so a day with exercise is not added a second time as 0.
        fillPeriodDates(exerciseList);
        return exerciseList;
    }

    private String constructQuery() {
        String yearMonthDaySmallString = "'%Y-%m-%d'";
        // The constant 1 marks a day with exercise. Only a lower time bound is set, at the start
        // of getLastDateToFetch(), which needs a non-empty x-axis. The limit keeps the earliest
        // DEFAULT_PERIOD_IN_DAYS + 7 dates in date order.
        String queryUnformatted = "select 1, %s," + SQLUtils.timestampToDate(yearMonthDaySmallString, OALogDao.Properties.HappenedAt.columnName) +
                " date from %s where %s='%s' and %s=0 and %s>%s " +
                " group by date order by date limit %s;";

        Object[] args = new String[]{
                OALogDao.Properties.HappenedAt.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName, "ExerciseLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                String.valueOf(getLastDateToFetch().toDateTimeAtStartOfDay().getMillis()),
                String.valueOf(BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS + 7)
        };
        return String.format(queryUnformatted, args);
    }
}
