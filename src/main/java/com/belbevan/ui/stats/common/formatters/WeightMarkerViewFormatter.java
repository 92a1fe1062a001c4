/*
 * Formats a weight for a chart marker as the localized weight number, a space, and then the unit
 * abbreviation, which is looked up through the Context given at construction.
 */
package com.belbevan.ui.stats.common.formatters;

import android.content.Context;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.weight.WeightUtils;

public class WeightMarkerViewFormatter implements ValueFormatter {

    private final Context mContext;

    public WeightMarkerViewFormatter(Context context) {
        mContext = context;
    }

    @Override
    public String getFormattedValue(float value) {
        return OALog.WEIGHT_FORMAT_LOCALIZED.format(value) + " " + WeightUtils.getWeightAbbreviation(mContext);
    }
}
