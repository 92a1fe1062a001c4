/*
 * Shows a chart marker bubble for a highlighted entry: its formatted value in a resource colour,
 * then the abbreviated date looked up in a timestamp array by the entry's x index. refreshContent
 * runs first on each highlight. It picks one of three backgrounds and a horizontal offset
 * multiplier from where the x index falls, then builds the text. The library's draw then uses
 * getXOffset and getYOffset, so the multiplier chosen in refreshContent decides where the bubble
 * sits. Subclasses can override formatEntryValue to replace the value lines and keep the date
 * line.
 */
package com.belbevan.ui.stats.common.markeviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class OAMarkerView extends MarkerView {

    /**
     * Divides the view width in getXOffset. For a 200 px wide marker, 2 gives -100 (centred on the
     * point), 10.5 gives -19 (bubble extends mostly right), and 1.1 gives -181 (bubble extends
     * mostly left).
     */
    protected float xOffsetMultiplier = 2f;
    protected TextView mTextView;
    protected int mDisplayedValue;
    /**
     * Indexed by entry x index; its length also sets the right-edge threshold in refreshContent.
     */
    private final long[] mTimestamps;
    private final int mValueColor;
    private final ValueFormatter mFormatter;

    protected long[] getTimestamps() {
        return mTimestamps;
    }

    public OAMarkerView(Context context, int textColorResId, long[] timestamps, ValueFormatter formatter) {
        super(context, R.layout.layout_marker_view);
        this.mTimestamps = timestamps;
        this.mValueColor = context.getResources().getColor(textColorResId);
        this.mFormatter = formatter;

        mTextView = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Truncates toward zero, so 7.9 becomes 7.
        mDisplayedValue = (int)e.getVal();

        // Indices 0 to 5 count as the left edge. With 30 timestamps, the right edge is any index
        // above 23, that is 24 to 29. The left test runs first, so with fewer than 13 timestamps
        // an index meeting both tests gets the left style.
        if (e.getXIndex() < 6) {
            onMarkerAtLeftSide();
        } else if (e.getXIndex() > getTimestamps().length - 7) {
            onMarkerAtRightSide();
        } else {
            onMarkerAtMiddle();
        }

        mTextView.setText(createMarkerViewText(e));
    }

    protected void onMarkerAtLeftSide() {
        mTextView.setBackgroundResource(R.drawable.stats_marker_left_side);
        xOffsetMultiplier = 10.5f;
    }

    protected void onMarkerAtMiddle() {
        mTextView.setBackgroundResource(R.drawable.stats_marker);
        xOffsetMultiplier = 2.05f;
    }

    protected void onMarkerAtRightSide() {
        mTextView.setBackgroundResource(R.drawable.stats_marker_right_side);
        xOffsetMultiplier = 1.1f;
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {

        // take offsets into consideration
        posx += getXOffset();
        posy += getYOffset();

        // translate to the correct position and draw
        canvas.save();
        canvas.translate(posx, posy);
        // The clip is widened by the marker height above and below and replaces the current clip.
        // The bubble sits a full height above the point, and this keeps it from being cut off at
        // the top of the content area.
        Rect clipBounds = canvas.getClipBounds();
        clipBounds.inset(0, -getHeight());
        canvas.clipRect(clipBounds, Region.Op.REPLACE);
        draw(canvas);
        canvas.translate(-posx, -posy);
        canvas.restore();
    }

    protected CharSequence createMarkerViewText(Entry e)
    {
        final CharSequence entryValueString = formatEntryValue(e);
        SpannableStringBuilder ssb = new SpannableStringBuilder(entryValueString);
        ssb.setSpan(new ForegroundColorSpan(mValueColor), 0, entryValueString.length(), 0);
        // The date line is only added when the x index is inside the timestamp array, which keeps
        // formatDate from indexing past its end.
        if (e.getXIndex() < mTimestamps.length) {
            ssb.append("\n");
            ssb.append(formatDate(e));
        }
        return ssb;
    }

    protected CharSequence formatDate(Entry e) {
        // The stored millis are UTC midnights, so they are formatted in UTC as abbreviated month
        // and day of month.
        return DateTime.now(DateTimeZone.UTC).withMillis(mTimestamps[e.getXIndex()]).toString("MMM d");
    }

    protected CharSequence formatEntryValue(Entry entry) {
        return mFormatter.getFormattedValue(entry.getVal());
    }

    @Override
    public int getXOffset() {
        // Negative, so the bubble shifts left by width divided by the current multiplier.
        return (int) -(getWidth()/xOffsetMultiplier);
    }

    @Override
    public int getYOffset() {
        // Shifts up by the full height so the bubble's bottom edge sits on the highlighted point.
        return -getHeight();
    }

}
