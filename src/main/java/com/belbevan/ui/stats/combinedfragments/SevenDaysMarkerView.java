/*
 * Marker shown when a bar is highlighted. It labels the bar with a seven-day date range ending on
 * the bar's timestamp and places itself above the highlighted point.
 */
package com.belbevan.ui.stats.combinedfragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;
import com.belbevan.ui.stats.common.markeviews.OAMarkerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@SuppressLint("ViewConstructor") public class SevenDaysMarkerView extends OAMarkerView {
    /**
     * Format string that receives two arguments, the first and last day of the range.
     */
    private final String mUnformattedDateString;

    public SevenDaysMarkerView(Context context,
                               int backgroundResId,
                               long[] stringTimestamps,
                               ValueFormatter tooltipFormatter) {
        super(context, backgroundResId, stringTimestamps, tooltipFormatter);
        mUnformattedDateString = context.getString(R.string.stats_markerview_sevendays_date);
    }

    @Override
    protected CharSequence formatDate(Entry e) {

        // Seven-day range ending at the entry's timestamp
        DateTime initialTime = DateTime.now(DateTimeZone.UTC).withMillis(getTimestamps()[e.getXIndex()]);

        // Subtracting six days gives seven days counting both ends, so a bar dated the 7th spans
        // the 1st to the 7th. The timestamps array needs an entry for the entry's x index.
        DateTime oldestTime = initialTime.minusDays(6);

        return String.format(mUnformattedDateString,
                oldestTime.toString("MMM d"), initialTime.toString("MMM d"));
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Eliminates the problem of displaying '2' value on bar highlight
        boolean changedValue = false;
        if (e.getVal() == 2f) {
            changedValue = true;
        }
        if (changedValue) {
            // The value is changed to 0 only for the super call and restored afterwards, so the
            // entry's data ends up unchanged.
            e.setVal(0f);
        }
        super.refreshContent(e, highlight);

        if (changedValue) {
            e.setVal(2f);
        }
    }

    @Override
    public int getYOffset() {
        // Below API 17 the displayed value counts as 0. The extra upward shift is capped at 100
        // pixels, so a height of 80 with mDisplayedValue 150 gives -180.
        int displayedValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? mDisplayedValue : 0;
        return -getHeight() - Math.min(100, displayedValue);
    }
}
