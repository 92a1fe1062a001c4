/*
 * Combined data whose highlight lookup returns null whenever the entry found does not sit exactly
 * at the highlighted x index. This means no tooltip shows for an unmatched position.
 */
package com.belbevan.ui.stats.common.datasets;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class OABarData extends CombinedData {
    public OABarData(String[] xVals) {
        super(xVals);
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        Entry e = super.getEntryForHighlight(highlight);
        if(e == null || e.getXIndex() != highlight.getXIndex()) {
            return null;
        }
        return e;
    }
}
