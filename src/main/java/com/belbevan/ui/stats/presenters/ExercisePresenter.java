package com.belbevan.ui.stats.presenters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.belbevan.R;
import com.belbevan.model.ILoggableItem;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

/**
 * The value is the fraction of period days that have at least one exercise log.
 */
public class ExercisePresenter extends BaseStatsPresenter {

    public static final DecimalFormat FORMATTER = new DecimalFormat("#");
    /**
     * No initializer, because it is set during the super constructor and an initializer would
     * reset it afterwards.
     */
    private float mDaysExercised;

    public ExercisePresenter(Context context) {
        super(context);
    }

    @Override
    protected void calculateValue(Context context) {
        // Only the days of the period the share is taken over count: today and the days before it.
        mDtStart = Math.max(mDtStart, new DateTime(mDtEnd).withTimeAtStartOfDay().minusDays(periodDays(context) - 1).getMillis());
        mDaysExercised = countDaysWithTypeReported(context, ILoggableItem.LOGGABLE_TYPE.EXERCISE_LOG);
        // Float division: 6 days over 30 gives 0.2.
        periodValue = mDaysExercised / periodDays(context);
    }

    @Override
    public int getValueColor() {
        return R.color.stats_exercise_color;
    }

    /**
     * Legend shown in the center of the chart: exercised days over period days, then the legend text
     */
    @Override
    public CharSequence getCenterLegend(Context context) {
        String firstLine = FORMATTER.format(mDaysExercised)
                + "/" +
                periodDays(context) + "";
        // The value color covers only the count. The legend color starts at the newline. The size
        // span starts after the count, so it also scales "/30".
        SpannableString ssb = new SpannableString(firstLine +
                "\n" +
                context.getString(R.string.stats_piechart_legend_exercise));
        // Setting color of the first line
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.stats_piechart_center_value)),
                0, FORMATTER.format(mDaysExercised).length(), 0);
        // Setting color of the second line
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.stats_piechart_center_legend)),
                firstLine.length(), ssb.length(), 0);
        // Relative font size of the second line
        float relativeLegendSize = context.getResources().getFraction(R.fraction.stats_center_legend_relative_size, 1, 1);
        // Setting font size of the second line
        ssb.setSpan(new RelativeSizeSpan(relativeLegendSize),
                (FORMATTER.format(mDaysExercised)).length(), ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
