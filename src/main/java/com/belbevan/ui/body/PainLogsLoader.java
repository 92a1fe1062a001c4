/*
 * Loads, off the main thread, the latest pain log for each body part within a time window and
 * returns them keyed by body-part string. loadInBackground gets one id per body part from a raw
 * SQL query built by constructQuery, loads those rows through OALogDao, and keys them by getBody.
 * The result is cached in mLoaderPainLogsList, so only the first load of a given loader instance
 * touches the database.
 */
package com.belbevan.ui.body;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class PainLogsLoader extends AsyncTaskLoader<HashMap<String, OALog>> {
    public static final String TAG = PainLogsLoader.class.getSimpleName();

    protected final DateTime startDateThreshold;
    protected final DateTime endDateThreshold;
    HashMap<String, OALog> mLoaderPainLogsList;

    PainLogsLoader(final Context context) {
        this(context, null, null);
    }

    public PainLogsLoader(final Context context, final Long dtStart) {
        this(context, dtStart, null);
    }

    /**
     * When dtStart is null, the window starts at midnight four days back. When dtEnd is null, it
     * ends at 23:59:59.999 today. Left at both defaults, the window covers today and the four
     * previous calendar days.
     */
    PainLogsLoader(final Context context, final Long dtStart, final Long dtEnd) {
        super(context);
        if (dtStart == null) {
            startDateThreshold = DateTime.now().minusDays(4).withTimeAtStartOfDay();
        } else {
            startDateThreshold = DateTime.now().withMillis(dtStart);
        }
        if (dtEnd == null) {
            endDateThreshold = DateTime.now().withTime(23, 59, 59, 999); //End of day
        } else {
            endDateThreshold = DateTime.now().withMillis(dtEnd);
        }
    }

    @Override
    public HashMap<String, OALog> loadInBackground() {
        final DaoSession session = OAGreenDao.getDaoSession(getContext());
        // Once filled, the cached map is returned as-is on every later load, even if new logs have
        // been written since.
        if (mLoaderPainLogsList == null) {
            mLoaderPainLogsList = new HashMap<>();
            final List<OALog> logList = runQuery(session);
            if (logList != null && !logList.isEmpty()) {
                for (int i = 0; i < logList.size(); i++) {
                    // If two logs share a body value, the later one in the list overwrites the
                    // earlier one.
                    mLoaderPainLogsList.put(logList.get(i).getBody(), logList.get(i));
                }
            }
        }
        return mLoaderPainLogsList;
    }

    private List<OALog> runQuery(final DaoSession session) {
        final List<Long> keysToLoad = getIdsToLoad();

        // An empty id list returns null instead of running a query with an empty IN clause.
        // loadInBackground then returns the empty map.
        return !keysToLoad.isEmpty() ?
                session.getOALogDao().queryBuilder().where(OALogDao.Properties.Id.in(keysToLoad)).build().forCurrentThread().list() : null;
    }

    private List<Long> getIdsToLoad() {
        Cursor cursor = null;
        final List<Long> keysToLoad = new ArrayList<>();
        try {
            cursor = getIdsToLoadCursor();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Only column 0, the id, is read. The amount and MAX columns the query also
                    // returns are not used.
                    keysToLoad.add(cursor.getLong(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keysToLoad;
    }

    /**
     * The parameter order must match the placeholders in constructQuery: window start, window end,
     * the deleted flag value 0, and the pain-log type. Any replacement cursor must return the log
     * id in column 0.
     */
    protected Cursor getIdsToLoadCursor() {
        final String[] parameters = {String.valueOf(startDateThreshold.getMillis()),
                String.valueOf(endDateThreshold.getMillis()), String.valueOf(0), ILoggableItem.LOGGABLE_TYPE.PAIN_LOG.toString()};

        final String query = constructQuery();

        return OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, parameters);
    }

    // latest pain log id per body part within the date range
    private String constructQuery() {
        // SQLite fills the bare Id and Amount columns from the row holding MAX(HappenedAt) in each
        // Body group. That is what makes each returned id the latest log for its body part.
        return "select "
                + OALogDao.Properties.Id.columnName + ","
                + OALogDao.Properties.Amount.columnName + ","
                + "MAX(" + OALogDao.Properties.HappenedAt.columnName + ")" +
                " from OALOG where "
                + OALogDao.Properties.HappenedAt.columnName + " between ? and ? and "
                + OALogDao.Properties.IsDeletedLocally.columnName + "=? and "
                + OALogDao.Properties.Type.columnName + "=? and "
                + OALogDao.Properties.Body.columnName + " is not null and "
                + OALogDao.Properties.Body.columnName + "!= '' and "
                + OALogDao.Properties.Amount.columnName + " is not null "
                + " group by " + OALogDao.Properties.Body.columnName + "  ";
    }

    @Override
    protected void onStartLoading() {
        // A load is forced on every start, but the cached map means the database is queried only
        // once per loader instance.
        forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // stopLoading calls onStopLoading, which cancels any load still running.
        stopLoading();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
