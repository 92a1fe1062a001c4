/*
 * A bar data set whose x-index lookup first scans the entries for an exact match.
 */
package com.belbevan.ui.stats.common.datasets;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class OABarDataSet extends BarDataSet {

    public OABarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public BarEntry getEntryForXIndex(int xIndex) {
        // The linear scan works even on unsorted or null-containing lists, and it returns the
        // first non-null exact match. Without a match, it falls back to the base lookup.
        for(int i=0; i<mYVals.size();i++) {
            if(mYVals.get(i) != null) {
                if (mYVals.get(i).getXIndex() == xIndex) {
                    return mYVals.get(i);
                }
            }
        }

        return super.getEntryForXIndex(xIndex);
    }
}
