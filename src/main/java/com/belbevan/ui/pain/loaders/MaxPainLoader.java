/*
 * Loads the highest pain amount logged within a time window on a background thread, returning it
 * as an Integer, or null when no pain entry falls in the window. The constructors chain so that a
 * missing start defaults to the start of today and a missing end defaults to 23:59:59.999 today.
 * The load is a single aggregate SQL query over the log table, filtered by the happened-at column
 * and the pain log type. onStartLoading forces a fresh query every time loading starts, so no
 * earlier result is kept.
 */
package com.belbevan.ui.pain.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALogDao;

import org.joda.time.DateTime;

public class MaxPainLoader extends AsyncTaskLoader<Integer> {

    private long mDtStart;
    private long mDtEnd;

    public MaxPainLoader(Context context) {
        this(context, DateTime.now().withTimeAtStartOfDay().getMillis());
    }

    public MaxPainLoader(Context context, long dtStart) {
        // The end still defaults to the end of today even when dtStart is on an earlier day, so
        // the window then runs from that start through today.
        this(context, dtStart, DateTime.now().withTime(23, 59, 59, 999).getMillis());
    }

    public MaxPainLoader(Context context, long dtStart, long dtEnd) {
        super(context);
        mDtStart = dtStart;
        mDtEnd = dtEnd;
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     *
     * @return the result of the load operation.
     */

    @Override
    public Integer loadInBackground() {

        return fetchTodayMaxPain();
    }

    /*
     * Retrieve Today's Max Pain reading from DB
     */
    protected Integer fetchTodayMaxPain() {
        Cursor cur = null;
        try {
            // The order must match the placeholders in the query: start, end, then type.
            String[] selArgs = {String.valueOf(mDtStart), String.valueOf(mDtEnd), ILoggableItem.LOGGABLE_TYPE.PAIN_LOG.toString()};

            String colHappenend = OALogDao.Properties.HappenedAt.columnName;
            String colLType = OALogDao.Properties.Type.columnName;

            // BETWEEN includes both ends. The amount is cast to INTEGER before MAX, so the values
            // compare as numbers rather than as text.
            String qry = "Select MAX(CAST(amount as INTEGER)) from OALOG where " +
                        colHappenend + " between ? and ? " +
                            "and " + colLType + "=?";

            cur = OAGreenDao.getDaoSession(getContext()).getDatabase()
                    .rawQuery(qry, selArgs);

            // An aggregate query with no GROUP BY returns exactly one row even when nothing
            // matches, and MAX is NULL in that case, which is checked next.
            cur.moveToFirst();
            if(cur.isNull(0)){
                return null;
            }
            return cur.getInt(0);
        }
        finally {
            // The cursor is still null if building the session or running the query threw, so
            // there is nothing to close.
            if(cur != null){
                cur.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
