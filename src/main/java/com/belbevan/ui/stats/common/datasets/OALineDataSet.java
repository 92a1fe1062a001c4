/*
 * A line data set that sorts the entry list it is given in place, by ascending x index.
 */
package com.belbevan.ui.stats.common.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OALineDataSet extends LineDataSet {
    public OALineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);

        // Keep entries ordered by ascending x index
        Collections.sort(yVals, new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                // This is a three-way comparison, so equal indices return 0. Because
                // Collections.sort is stable, such entries keep their given order.
                return lhs.getXIndex() > rhs.getXIndex() ? 1 : lhs.getXIndex() < rhs.getXIndex() ? -1 : 0;
            }
        });
    }
}
