/*
 * Builds a daily pain series for a chart. One raw SQL query over the log table picks the highest
 * pain amount for each calendar day, skipping rows marked as deleted locally and keeping only rows
 * inside the time range from getTimeRestriction. Each result row becomes an EntryData pair of
 * timestamp and value. The base loader then calls createEntryForPosition to turn a stored item
 * into a chart Entry at a chosen x position.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class PainStatsLoader extends BaseStatsLoader<Entry>{

    public PainStatsLoader(Context context, long[] dateToFetch) {
        super(context, dateToFetch);
    }

    @Override
    protected Entry createEntryForPosition(LinkedList<EntryData> dataArrayList, int dataIndex, int entryIndex) {
        // The stored value is the y value, and entryIndex, not dataIndex, is the x value, so the
        // caller decides where the point sits.
        return new Entry(dataArrayList.get(dataIndex).value, entryIndex);
    }

    @Override
    protected LinkedList<EntryData> fetchEntryDataList() {
        LinkedList<EntryData> entries = new LinkedList<>();
        Cursor cursor = null;
        try{
            String query = constructQuery();
            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()){
                    // Column 0 is the day's maximum and column 1 the timestamp, and a null maximum
                    // is stored as 0.
                    entries.add(new EntryData(cursor.getLong(1), cursor.isNull(0) ? 0.0f : cursor.getFloat(0)));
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
        String dateFormat = "'%Y-%m-%d'";

        Object[] details = new String[]{
                OALogDao.Properties.Amount.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName,
                "PainLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
        };

        // Amount is cast to integer before max, so the comparison is numeric; for example, amounts
        // 3 and 7 on one day give 7. The six details fill the %s slots in order.
        String queryUnformatted = "select max(cast(%s as integer)), %s, "
                + SQLUtils.timestampToDate(dateFormat,OALogDao.Properties.HappenedAt.columnName )
                +" date from %s where %s='%s' and %s=0 and "
                +getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
                +" group by date;";

        return String.format(queryUnformatted,  details);
    }
}
