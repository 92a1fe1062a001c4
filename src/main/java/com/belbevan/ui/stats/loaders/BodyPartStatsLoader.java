/*
 * Builds a chart series of the highest pain amount logged for one body key.
 * extractMaxPainPerBucket reads the last seven days' logs for that key and puts each one into the
 * first x-axis timestamp at or after it. It keeps the largest amount for each timestamp.
 * addEntriesFromMap turns the winning logs into entries placed by the index of their timestamp,
 * and loadInBackground sorts them by that index. Timestamps with no log get no entry.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.utils.OADateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BodyPartStatsLoader extends AsyncTaskLoader<ArrayList<Entry>> {

    /**
     * x-axis instants in UTC; bucket keys are their exact millisecond values.
     */
    final List<DateTime> mXValues = new LinkedList<>();
    ArrayList<Entry> mEntries;
    private final String mBodyKey;

    public BodyPartStatsLoader(Context context, String bodyKey, long[] xValues) {
        super(context);
        mBodyKey = bodyKey;

        for (long timestamp : xValues) {
            mXValues.add(new DateTime(timestamp, DateTimeZone.UTC));
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<Entry> loadInBackground() {
        mEntries = new ArrayList<>();
        Map<Long, OALog> logMap = extractMaxPainPerBucket();
        addEntriesFromMap(logMap);
        // HashMap iteration order is unspecified, so the entries are sorted by x-index here.
        Collections.sort(mEntries, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return lhs.getXIndex() > rhs.getXIndex() ? 1 : (lhs.getXIndex() < rhs.getXIndex()) ? -1 : 0;
            }
        });
        return mEntries;
    }

    private void addEntriesFromMap(Map<Long, OALog> logMap) {
        Iterator<Long> iterator = logMap.keySet().iterator();
        while (iterator.hasNext()) {
            final long timestamp = iterator.next();
            final OALog log = logMap.get(timestamp);
            if (log != null) {
                // The entry shows the float amount, although buckets were compared by the long
                // amount.
                mEntries.add(new Entry(log.getAmountAsFloat(), xIndexFromTimestamp(timestamp)));
            }
        }
    }

    private int xIndexFromTimestamp(long timestamp) {
        int result = -1;
        for (int i = 0; i < mXValues.size(); i++) {
            DateTime dateTime = mXValues.get(i);
            // Keys come from mXValues, so a match is normally found; -1 would mean no match.
            if (timestamp == dateTime.getMillis()) {
                result = i;
                break;
            }
        }
        return result;
    }

    public Map<Long, OALog> extractMaxPainPerBucket() {
        Map<Long, OALog> logMap = new HashMap<>();

        // calculate interval

        long dtStart = OADateUtils.currentTimeUTC().withTimeAtStartOfDay().minusDays(6).
                getMillis();
        long dtEnd = OADateUtils.currentTimeUTC().withTime(23, 59, 59, 999).getMillis();
        // Logs come back oldest first, from the start of the day six days ago through the end of
        // today. Only logs for this body key that are not deleted locally are read.
        List<OALog> painLogs = OAGreenDao.getDaoSession(getContext()).
                getOALogDao().queryBuilder()
                .where(OALogDao.Properties.Body.eq(mBodyKey),
                        OALogDao.Properties.IsDeletedLocally.eq(false),
                        OALogDao.Properties.HappenedAt.between(dtStart, dtEnd))
                .orderAsc(OALogDao.Properties.HappenedAt)
                .build()
                .forCurrentThread()
                .list();
        int dateSize = mXValues.size();
        for (int i = 0; i < painLogs.size(); i++) {
            OALog log = painLogs.get(i);
            long happenedAt = log.getHappenedAt();
            for (int j = 0; j < dateSize; j++) {
                long currentTimestamp = mXValues.get(j).getMillis();
                // Skips x-axis timestamps earlier than the log, so the log goes to the first one,
                // in list order, that is not earlier. Example: with x values 100, 200 and 300, a
                // log at 150 or 200 goes to 200. A log at 350 matches none and is dropped.
                if (happenedAt > currentTimestamp) {
                    continue;
                }
                // A later log replaces the stored one only with a strictly larger amount, so on a
                // tie the earlier log stays.
                if (!logMap.containsKey
                        (currentTimestamp) || logMap.get(currentTimestamp)
                        .getAmountAsLong() < log.getAmountAsLong()) {
                    logMap.put(currentTimestamp, log);
                }
                // Each log is placed in at most one bucket.
                break;
            }
        }
        return logMap;
    }
}
