package com.belbevan.ui.stats.presenters;

import android.content.Context;
import android.database.Cursor;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.stats.common.fragments.BasePieChartFragment;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;
import com.belbevan.utils.AccountUtils;
import com.belbevan.utils.SQLUtils;

import org.joda.time.DateTime;

/**
 * Holds a time window in millis and the value calculated for it; subclasses set periodValue in
 * calculateValue.
 */
public abstract class BaseStatsPresenter {

    /**
     * The share the pie shows: doses taken over doses planned, or days with a log over period days.
     */
    public float periodValue;
    long mDtStart;
    long mDtEnd;

    //Public abstract methods that must be implemented by any presenter of stats data
    public abstract int getValueColor();

    public abstract CharSequence getCenterLegend(Context context);

    //Calculates the count of days for the given LOGGABLE_TYPE
    protected long countDaysWithTypeReported(Context context, ILoggableItem.LOGGABLE_TYPE filterByType) {
        Cursor c = null;
        try {
            // "between" includes both ends, and grouping by date counts each calendar day once,
            // however many logs it has.
            String COUNT_DAYS_LOGGED_FULL_QUERY =
                            "select count(*) from (" +
                                    "select " + SQLUtils.timestampToDate("'%Y-%m-%d'", OALogDao.Properties.HappenedAt.columnName) +
                                    " date from %s where %s=0 and %s=? and %s between %s and %s group by date);";
            String COUNT_DAYS_QUERY = String.format(
                    COUNT_DAYS_LOGGED_FULL_QUERY,
                    "OALOG",
                    OALogDao.Properties.IsDeletedLocally.columnName,
                    OALogDao.Properties.Type.columnName,
                    OALogDao.Properties.HappenedAt.columnName, // between
                    mDtStart,
                    mDtEnd
            );
            // The type is bound as a parameter using the enum's toString.
            String[] params = new String[]{filterByType.toString()};
            c = OAGreenDao.getDaoSession(context).getDatabase().rawQuery(COUNT_DAYS_QUERY, params);
            // count(*) always returns exactly one row, so the result of moveToFirst is not
            // checked.
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            // The cursor is closed even when the query throws.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Clamps days since account creation to the range 1 to DEFAULT_PERIOD_IN_DAYS, and -1 means
     * unknown. With a period of 30, 0 gives 1, 12 gives 12 and 45 gives 30. The lower bound keeps
     * ExercisePresenter's division away from zero.
     */
    protected int periodDays(Context context) {
        int daysSinceCreation = AccountUtils.daysSinceAccountCreation(context);
        // If the app doesn't have the info, just return the max period for safety
        return daysSinceCreation != -1 ?
                Math.min(BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS, Math.max(1, daysSinceCreation)) :
                BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS;
    }

    // Constructors
    public BaseStatsPresenter(Context context) {
        // The window runs from midnight (period - 1) days ago until now; with a period of 30 that
        // is today plus the 29 days before it.
        this(context,
                // Must always initialize values from the start of the day
                new DateTime()
                        .withTimeAtStartOfDay()
                        .minusDays(BasePieChartFragment.DEFAULT_PERIOD_IN_DAYS - 1)// Total days: the start day + period - 1
                        .getMillis(),
                new DateTime()
                        .getMillis());
    }

    public BaseStatsPresenter(Context context, long dtStart, long dtEnd) {
        mDtStart = dtStart;
        mDtEnd = dtEnd;
        // This runs before subclass field initializers do, so a subclass field set here must not
        // have an initializer, or the initializer would overwrite it.
        calculateValue(context);
    }

    protected abstract void calculateValue(Context context);
}
