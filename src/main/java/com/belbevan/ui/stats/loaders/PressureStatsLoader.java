/*
 * Loads ambient pressure readings for a bar chart, one row for each calendar day that has logs not
 * deleted locally and inside the time range from getTimeRestriction. Each row's amount is
 * converted from its stored unit to the unit from PressureUtils.getLocalizedPressureUnit, so days
 * logged in different units share one scale. The results are kept as timestamp and value pairs.
 * The base loader then calls createEntryForPosition, which passes each value through forceMinValue
 * before building a BarEntry.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.BarEntry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.utils.PressureUtils;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class PressureStatsLoader extends BaseStatsLoader<BarEntry>{
    public PressureStatsLoader(Context context, long[] dateToFetch) {
        super(context, dateToFetch);
    }

    @Override
    protected BarEntry createEntryForPosition(LinkedList<EntryData> dataArrayList, int dataIndex, int entryIndex) {
        // The x position is entryIndex given by the caller, not the index in the list.
        return new BarEntry(forceMinValue(dataArrayList.get(dataIndex).value), entryIndex);
    }

    @Override
    protected LinkedList<EntryData> fetchEntryDataList() {
        LinkedList<EntryData> dataList = new LinkedList<>();
        Cursor cursor = null;
        try{
            String query = constructQuery();
            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);

            // A cursor with no rows leaves the list empty.
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    String units = cursor.getString(2);
                    try {
                        // An unmatched unit string that yields null stores 0, while an
                        // IllegalArgumentException during parsing or conversion drops only that
                        // row and the loop goes on.
                        OALog.PRESSURE_UNITS pressureUnits = OALog.PRESSURE_UNITS.fromString(units);
                        float value = cursor.isNull(0) || pressureUnits == null? 0.0f :
                                Double.valueOf(OALog.PRESSURE_UNITS.transformValue(pressureUnits,PressureUtils.getLocalizedPressureUnit(),cursor.getFloat(0))).floatValue();
                        dataList.add(new EntryData(cursor.getLong(1), value));
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                    }
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    private String constructQuery() {
        String dateFormat = "'%Y-%m-%d'";

        Object[] details = new String[]{
                OALogDao.Properties.Amount.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                OALogDao.Properties.Units.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName,
                "AmbientalLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName
        };

        // Selects amount (column 0), timestamp (1) and unit (2), plus the formatted day. The eight
        // details fill the %s slots in order, and the last one names the ordering column.
        String unformattedQuery = "Select %s,%s,%s,"
        + SQLUtils.timestampToDate(dateFormat, OALogDao.Properties.HappenedAt.columnName)
        + " date from %s where %s='%s' and %s=0 and "
        + getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
        + " group by date order by %s;";

        return String.format(unformattedQuery, details);
    }
}
