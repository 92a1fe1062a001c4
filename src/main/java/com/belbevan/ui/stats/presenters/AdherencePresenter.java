/*
 * Computes and presents the adherence share for the stats pie chart. If the user has no active
 * scheduled dose prescription, the value is the share of period days with at least one dose log,
 * and the center legend reads "days/period days". Otherwise the value comes from AdherenceManager
 * over the presenter's start and end instants, and the legend shows a percentage. The base
 * constructor calls calculateValue, so the value and mDaysWithDoses are set before getCenterLegend
 * runs. Each of the two methods runs the prescription query to pick its mode.
 */
package com.belbevan.ui.stats.presenters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.belbevan.R;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.planned_dose.AdherenceManager;
import com.belbevan.model.reminder.OAReminder;

import java.text.DecimalFormat;

public class AdherencePresenter extends BaseStatsPresenter {

    /**
     * Formats a share as a percent with at most one decimal, so 0.857 becomes "85.7%"; the legend
     * later draws the trailing percent sign at half size.
     */
    public static final DecimalFormat CENTER_TEXT_FORMAT = new DecimalFormat("#.#%");
    /**
     * Formats the day count with no decimals, so 12.0 shows as "12".
     */
    public static final DecimalFormat NO_MEDICATIONS_FORMAT = new DecimalFormat("#");
    /**
     * No initializer, because it is set during the super constructor.
     */
    private float mDaysWithDoses;

    public AdherencePresenter(Context context) {
        super(context);
    }

    @Override
    protected void calculateValue(Context context) {
        boolean calculateOnlyDaysWithDoses = calculateOnlyDaysWithDoses(context);
        // Without scheduled doses the value is the share of period days with a dose log.
        if (calculateOnlyDaysWithDoses) {
            // The count is stored as a float, so the division below is done in floating point
            // rather than integer arithmetic.
            mDaysWithDoses = countDaysWithTypeReported(context, ILoggableItem.LOGGABLE_TYPE.DOSE_LOG);
            // With 12 logged days over a 30-day period the value is 12 / 30 = 0.4.
            periodValue = mDaysWithDoses / periodDays(context);
        } else {
            // Narrowed to float to fit periodValue.
            periodValue = Double.valueOf(AdherenceManager.calculateAdherence(context, mDtStart, mDtEnd)).floatValue();
        }
    }

    @Override
    public int getValueColor() {
        return R.color.stats_adherence_color;
    }

    @Override
    public CharSequence getCenterLegend(Context context) {
        boolean noAdherenceFormat = calculateOnlyDaysWithDoses(context);
        String valueFormatted = getValueFormatted(noAdherenceFormat);
        String firstLine = getLegendFirstLine(context, noAdherenceFormat);
        SpannableStringBuilder ssb = new SpannableStringBuilder(firstLine);
        ssb.append("\n");
        ssb.append(getFixedTextLegend(context, noAdherenceFormat));

        // The first line's length also marks the newline, so the second line begins at
        // firstLineLength + 1.
        int firstLineLength = firstLine.length();
        // TODO - refactor this monster
        // Setting color of the first line
        if (noAdherenceFormat) {
            // Only the count before the slash gets the value color; for "12/30" that is the first
            // two characters.
            ssb.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.stats_piechart_center_value)),
                    0, valueFormatted.length(), 0);
        } else {
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.stats_piechart_center_value)),
                    0, firstLineLength, 0);
        }
        // Setting color of the second line
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.stats_piechart_center_legend)),
                firstLineLength + 1, ssb.length(), 0);

        // Relative font size of the second line
        float relativeLegendSize = context.getResources().getFraction(R.fraction.stats_center_legend_relative_size, 1, 1);
        // In day mode the size span starts right after the count, so both "/30" and the legend
        // line use the relative legend size. In percent mode with "85.7%" (length 5), the '%' at
        // index 4 is drawn at half size and the legend size starts at the newline.
        if (noAdherenceFormat) {
            // Setting font size of the second line
            ssb.setSpan(new RelativeSizeSpan(relativeLegendSize), valueFormatted.length(), ssb.length(), 0);
        } else {
            // Setting font size of the last character of the first line
            ssb.setSpan(new RelativeSizeSpan(0.5f), firstLineLength - 1, firstLineLength, 0);

            // Setting font size of the second line
            ssb.setSpan(new RelativeSizeSpan(relativeLegendSize), firstLineLength, ssb.length(), 0);
        }
        return ssb;
    }

    private String getFixedTextLegend(Context context, boolean noAdherenceFormat) {
        return noAdherenceFormat ? context.getString(R.string.stats_piechart_adherence_no_medications) :
                context.getString(R.string.stats_piechart_adherence_medications);
    }

    protected String getLegendFirstLine(Context context, boolean noAdherenceFormat) {
        // Gives "12/30" for 12 days over 30 in day mode, and just the percentage otherwise.
        return noAdherenceFormat ? getValueFormatted(noAdherenceFormat) + "/" + periodDays(context) :
                getValueFormatted(noAdherenceFormat);
    }

    private String getValueFormatted(boolean noAdherenceFormat) {
        return noAdherenceFormat ? NO_MEDICATIONS_FORMAT.format(mDaysWithDoses) :
                CENTER_TEXT_FORMAT.format(periodValue);
    }

    // True when there is no scheduled (non "as needed") dose prescription
    private boolean calculateOnlyDaysWithDoses(Context context) {
        // Prescriptions deleted locally are left out of the count, so removing the last scheduled
        // dose prescription switches to day mode.
        return OAGreenDao.getDaoSession(context)
                .queryBuilder(Prescription.class)
                .where(
                        PrescriptionDao.Properties.IsDeletedLocally.eq(false),
                        PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE),
                        PrescriptionDao.Properties.Schedule.notEq(OAReminder.SCHEDULE.AS_NEEDED)
                )
                .count() == 0L;
    }
}
