/*
 * Shared background loader for the stats charts. The constructor turns the chart's x-axis
 * timestamps into local dates. loadInBackground asks the subclass for a list of daily values and
 * walks it from its last element backwards. It maps each element to the index of the x-axis date
 * it falls on and lets the subclass build the chart entry. At most DEFAULT_PERIOD_IN_DAYS entries
 * are returned, in the reverse order of the fetched list.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.ui.stats.common.fragments.BaseStatsFragment;
import com.belbevan.utils.OADateUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class BaseStatsLoader<T extends Entry> extends AsyncTaskLoader<ArrayList<T>> {

    ArrayList<T> mEntries;

    /**
     * x-axis dates in the order given. DateTime(long) uses the default time zone, so these are
     * local calendar dates.
     */
    final List<LocalDate> mXValuesUTC = new LinkedList<>();

    public BaseStatsLoader(Context context, long[] xValues) {
        super(context);
        for (long timestamp : xValues) {
            mXValuesUTC.add(new DateTime(timestamp).toLocalDate());
        }
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new background load; the previous mEntries is not delivered first.
        forceLoad();
    }

    @Override
    public ArrayList<T> loadInBackground() {
        mEntries = new ArrayList<>();
        LinkedList<EntryData> entriesFromDatabase = fetchEntryDataList();
        int position;
        for (int i = entriesFromDatabase.size() - 1; i >= 0; i--) {
            EntryData entryData = entriesFromDatabase.get(i);
            // A date not found on the x-axis yields index -1, and the entry is still added.
            position = getPositionForTimestamp(entryData);
            mEntries.add(createEntryForPosition(entriesFromDatabase, i, position));
            // List elements older than this count never become entries, though subclasses may
            // still read them as history.
            if (mEntries.size() >= BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS) {
                break;
            }
        }
        return mEntries;
    }

    protected abstract T createEntryForPosition(LinkedList<EntryData> dataArrayList, int position, int xIndex);

    protected abstract LinkedList<EntryData> fetchEntryDataList();

    protected float forceMinValue(float value) {
        return Math.max(2, value);
    }

    protected int getPositionForTimestamp(EntryData entryData) {
        int result = -1;
        for (int i = 0; i < mXValuesUTC.size(); i++) {
            LocalDate utcDateTime = mXValuesUTC.get(i);
            if (utcDateTime.isEqual(entryData.entryLocalDate)) {
                result = i;
                break;
            }
        }
        return result;
    }

    protected CharSequence getTimeRestriction(String timeColumName) {
        long dtEnd = OADateUtils.currentTimeUTC().withTime(23, 59, 59, 999).getMillis();
        // The window runs from the start of the day DEFAULT_PERIOD_IN_DAYS before today to the
        // last millisecond of today. SQL between includes both ends.
        long dtStart = OADateUtils.currentTimeUTC().withTimeAtStartOfDay().minusDays(BaseStatsFragment.DEFAULT_PERIOD_IN_DAYS)
                .getMillis();
        StringBuilder sb = new StringBuilder(timeColumName);
        sb.append(" between ").append(dtStart).append(" and ").append(dtEnd);
        return sb;
    }

    static class EntryData {
        long timestamp;
        float value;
        LocalDate entryLocalDate;

        /**
         * entryLocalDate is derived from the timestamp in the default time zone, and dates are
         * matched on it.
         */
        public EntryData(long timestampUTCAtBeggingOfTheDay, float value) {
            this.timestamp = timestampUTCAtBeggingOfTheDay;
            this.value = value;
            entryLocalDate = new DateTime(timestampUTCAtBeggingOfTheDay).toLocalDate();
        }
    }
}
