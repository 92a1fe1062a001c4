/*
 * Static queries over the planned-dose and log tables produce adherence figures for a window from
 * dtStart to dtEnd, both inclusive because SQL BETWEEN is inclusive. countPrescribedDoses counts
 * prescribed planned doses. calculateAdherence divides taken rows by prescribed rows in one SQL
 * statement. countTakenDoses adds dose log entries to taken planned doses that have no matching
 * log. Each method opens the DAO session through the given context, keeps no state between calls
 * and closes its cursor in a finally block.
 */
package com.belbevan.model.planned_dose;

import android.content.Context;
import android.database.Cursor;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PlannedDoseDao;

public abstract class AdherenceManager {
    /**
     * The private constructor on an abstract class stops both instantiation and outside
     * subclassing, so the class only holds static methods.
     */
    private AdherenceManager() {
    }

    public static long countPrescribedDoses(Context context, long dtStart, long dtEnd) {
        return OAGreenDao.getDaoSession(context).getPlannedDoseDao().queryBuilder()
                .where(PlannedDoseDao.Properties.HappenedAt.between(dtStart, dtEnd), PlannedDoseDao.Properties.Prescribed.eq(true))
                .count();
    }

    public static double calculateAdherence(Context context, long dtStart, long dtEnd) {
        Cursor cursor = null;
        try {
            // The subquery counts taken rows in the window whatever their Prescribed flag, and the
            // outer count(*) counts prescribed rows. Multiplying by 1.0 forces real division: 3
            // taken over 4 prescribed gives 0.75, where SQLite integer division would give 0. With
            // no prescribed rows the division by zero yields NULL in SQL.
            final String sqlCount =
                    "select (select count(*) from %s where %s=1 and %s between %s and %s)" +
                            "*1.0/count(*) " +
                            "from %s " +
                            " where %s between %s and %s and %s=1;";

            // The ten arguments fill the ten %s placeholders in order. The window bounds are
            // longs, so only digits are formatted into the statement.
            String sql = String.format(sqlCount,
                    "PLANNED_DOSE",
                    PlannedDoseDao.Properties.Taken.columnName,
                    PlannedDoseDao.Properties.HappenedAt.columnName,
                    dtStart,
                    dtEnd,
                    "PLANNED_DOSE",
                    PlannedDoseDao.Properties.HappenedAt.columnName,
                    dtStart,
                    dtEnd,
                    PlannedDoseDao.Properties.Prescribed.columnName);

            cursor = OAGreenDao.getDaoSession(context).getDatabase().rawQuery(sql, null);
            // An aggregate without GROUP BY always returns exactly one row, so the first row
            // exists.
            cursor.moveToFirst();

            return cursor.getDouble(0);

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static int countTakenDoses(Context context, long dtStart, long dtEnd) {
        Cursor cursor = null;
        try {

            final String dtStartString = String.valueOf(dtStart);
            final String dtEndString = String.valueOf(dtEnd);

            // In the first UNION branch, DOSE_LOG rows in the window are counted when no planned
            // dose has TargetId equal to the log's PlatformId, or when the matching dose is taken.
            // The second branch counts taken planned doses in the window that no log links to,
            // either by PlatformId or by Id. UNION ALL keeps both rows even when the counts are
            // equal, so counts of 2 and 2 sum to 4; plain UNION would collapse them to one row and
            // give 2.
            final String sqlCount =
                    "select " +
                            "sum(c) from " +
                            "(" +
                            " select count(*) c from OALOG l " +
                            "left outer join PLANNED_DOSE p on l." + OALogDao.Properties.PlatformId.columnName + "=p." + PlannedDoseDao.Properties.TargetId.columnName + " " +
                            "where (p." + PlannedDoseDao.Properties.Id.columnName + " is null or p." + PlannedDoseDao.Properties.Taken.columnName + "=1) " +
                            "and l." + OALogDao.Properties.HappenedAt.columnName + " between ? and ? and l." + OALogDao.Properties.Type.columnName + "=? " +
                            "UNION ALL " +
                            "select count(*) c from PLANNED_DOSE p" +
                            " left outer join OALOG l " +
                            " on " +
                            "(l." + OALogDao.Properties.PlatformId.columnName + "=p." + PlannedDoseDao.Properties.TargetId.columnName + " OR " +
                            " p. " + PlannedDoseDao.Properties.TargetId.columnName + "=l." + OALogDao.Properties.Id.columnName + ") " +
                            "where l." + OALogDao.Properties.Id.columnName + " is null and " + PlannedDoseDao.Properties.Taken.columnName + "=1 " +
                            "and p." + PlannedDoseDao.Properties.HappenedAt.columnName + " between ? and ?" +
                            ")";

            // The five values bind the ? markers in order: the log window bounds, the log type,
            // then the planned-dose window bounds.
            String[] args = new String[]{dtStartString, dtEndString, ILoggableItem.LOGGABLE_TYPE.DOSE_LOG.toString(),
                    dtStartString, dtEndString};

            cursor = OAGreenDao.getDaoSession(context).getDatabase().rawQuery(sqlCount, args);
            cursor.moveToFirst();

            return cursor.getInt(0);

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
