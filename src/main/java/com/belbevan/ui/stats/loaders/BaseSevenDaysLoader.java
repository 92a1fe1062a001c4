/*
 * Base for loaders whose bars show a trailing seven-day average of a daily value. Subclasses fetch
 * one value per day and call fillPeriodDates. That adds zero-valued days for every displayed date
 * and for the seven days before the first one, then sorts by time. createEntryForPosition then
 * averages each day with up to six earlier list entries and leaves out days before the account was
 * created.
 */
package com.belbevan.ui.stats.loaders;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.belbevan.model.greendao.Account;
import com.belbevan.utils.AccountUtils;
import com.belbevan.utils.OADateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.LocalDate;

public abstract class BaseSevenDaysLoader<T extends Entry> extends BaseStatsLoader<T> {

    /**
     * Start of the account's creation day in milliseconds, or null when there is no account. It is
     * read once when the loader is built. Field initializers run after the superclass constructor,
     * so getContext() is already set here.
     */
    private Long mAccountCreatedAtStartOfDay = getAccountCreatedAtStartOfDay();

    public BaseSevenDaysLoader(Context context, long[] xValues) {
        super(context, xValues);
    }

    protected void fillPeriodDates(LinkedList<EntryData> entries) {
        List<LocalDate> insertedDatesList = new ArrayList<>();
        for (EntryData entryData : entries) {
            insertedDatesList.add(entryData.entryLocalDate);
        }
        // Every displayed date gets an entry; a date with no fetched entry gets value 0 at the
        // start of that day.
        for (LocalDate localDate : mXValuesUTC) {
            if (!insertedDatesList.contains(localDate)) {
                insertedDatesList.add(localDate);
                entries.add(new EntryData(localDate.toDateTimeAtStartOfDay().getMillis(), 0));
            }
        }
        LocalDate minDate = getMinDisplayedDate();

        final LocalDate lastLookedAtDate = getLastDateToFetch();
        // Adds the seven days from the first displayed date back to, but not including,
        // getLastDateToFetch(), so the earliest bar has earlier days to average. mXValuesUTC must
        // not be empty, and its first element is treated as the earliest date.
        while (minDate.isAfter(lastLookedAtDate)) {
            if (!insertedDatesList.contains(minDate)) {
                entries.add(new EntryData(minDate.toDateTimeAtStartOfDay().getMillis(), 0));
            }
            minDate = minDate.minusDays(1);
        }

        Collections.sort(entries, new Comparator<EntryData>() {
            @Override
            public int compare(EntryData lhs, EntryData rhs) {
                return lhs.timestamp > rhs.timestamp ? 1 : (lhs.timestamp < rhs.timestamp) ? -1 : 0;
            }
        });
    }

    protected LocalDate getLastDateToFetch () {
        return getMinDisplayedDate().minusDays(7);
    }

    private LocalDate getMinDisplayedDate() {
        return mXValuesUTC.get(0);
    }

    private Long getAccountCreatedAtStartOfDay() {
        Long accounCreatedAtAtStartOfDay = null;
        Account account = AccountUtils.getAccount(getContext());
        if (account != null) {
            accounCreatedAtAtStartOfDay = OADateUtils.currentTimeUTC().withMillis(account.getHappenedAt()).withTimeAtStartOfDay().getMillis();
        }
        return accounCreatedAtAtStartOfDay;
    }

    @Override
    protected final T createEntryForPosition(LinkedList<EntryData> dataArrayList, int position, int xIndex) {
        return createNewEntry(calculateAverageSevenDaysAdherence(dataArrayList, position), xIndex);
    }

    private float calculateAverageSevenDaysAdherence(LinkedList<EntryData> dataArrayList, int position) {
        float sumOfLastSevenDays = 0;
        int countOfDays = 7;
        for (int i = 0; i < 7; i++) {
            int indexToCheck = position - i;
            EntryData optionalEntry = dataArrayList.get(indexToCheck);
            if (mAccountCreatedAtStartOfDay == null || optionalEntry.timestamp >= mAccountCreatedAtStartOfDay) {
                sumOfLastSevenDays += optionalEntry.value;
                // At the head of the list the window ends early while countOfDays stays 7, so the
                // days that are not there count as zeros.
                if (indexToCheck == 0) {
                    break;
                }
            } else {
                // Days before the account existed are not counted
                countOfDays = i;
                break;
            }
        }
        // Capped at 100%. Example: ratios summing to 5.25 over 7 days give 0.75, so 75. A day
        // before the account existed has no days to average and gives 0.
        final float avg = Math.min(1, sumOfLastSevenDays / Math.max(1, countOfDays)) * 100;
        // forceMinValue lifts the result to at least 2, so a zero average comes out as 2.
        return forceMinValue(avg);
    }

    protected abstract T createNewEntry(float avg, int xIndex);



}
