/*
 * Loads a weight series for a line chart, one row per calendar day of weight logs that are not
 * deleted locally and fall inside the time range from getTimeRestriction. Each amount is converted
 * from the unit stored with its row to the unit fixed in UNITS, so the points share one scale. The
 * rows become timestamp and value pairs ordered by time. The base loader then calls
 * createEntryForPosition to make a chart Entry at a given x position.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.database.Cursor;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.weight.WeightUtils;
import com.belbevan.utils.SQLUtils;

import java.util.LinkedList;

public class WeightStatsLoader extends BaseStatsLoader<Entry> {
    /**
     * The target unit is read once, when the loader is constructed, so a later change to the
     * setting doesn't affect an existing loader.
     */
    private final OALog.WEIGHT_UNIT UNITS = WeightUtils.getWeightUnit();
    public WeightStatsLoader(Context context, long[] dateToFetch) {
        super(context, dateToFetch);
    }

    @Override
    protected Entry createEntryForPosition(LinkedList<EntryData> dataArrayList, int dataIndex, int entryIndex) {
        // The x value is entryIndex from the caller, and the y value is the converted weight.
        return new Entry(dataArrayList.get(dataIndex).value, entryIndex);
    }

    @Override
    protected LinkedList<EntryData> fetchEntryDataList() {
        LinkedList<EntryData> dataList = new LinkedList<>();
        Cursor cursor = null;
        try{
            String query = constructQuery();
            cursor = OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    // A null amount is stored as 0 without a unit lookup; otherwise column 2
                    // supplies the unit string for conversion.
                    dataList.add(new EntryData(cursor.getLong(1), cursor.isNull(0) ? 0.0f :
                                                                normalizeWeightValue(cursor.getFloat(0), cursor.getString(2))));
                }
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    private float normalizeWeightValue(float value, String units) {
        // Converts from the unit parsed from the row's unit text to UNITS, so logs saved in
        // different units can be plotted together.
        return OALog.WEIGHT_UNIT.transformValue(OALog.WEIGHT_UNIT.fromString(units), UNITS, value);
    }

    private String constructQuery() {
        String dateFormat = "'%Y-%m-%d'";

        Object[] details = new String[]{
                OALogDao.Properties.Amount.columnName,
                OALogDao.Properties.HappenedAt.columnName,
                OALogDao.Properties.Units.columnName,
                "OALOG",
                OALogDao.Properties.Type.columnName,
                "WeightLog",
                OALogDao.Properties.IsDeletedLocally.columnName,
                OALogDao.Properties.HappenedAt.columnName
        };

        // Selects amount (0), timestamp (1) and unit (2) plus the day, and sorts the days by
        // timestamp ascending. The eight details fill the %s slots in order.
        String unformattedQuery = "Select %s,%s,%s,"
                + SQLUtils.timestampToDate(dateFormat, OALogDao.Properties.HappenedAt.columnName)
                + " date from %s where %s='%s' and %s=0 and "
                + getTimeRestriction(OALogDao.Properties.HappenedAt.columnName)
                + " group by date order by %s asc;";

        return String.format(unformattedQuery, details);
    }
}
