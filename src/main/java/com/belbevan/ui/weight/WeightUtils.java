/*
 * Chooses pounds or kilograms from the default locale's country and derives the unit, default
 * weight, labels and conversion factors from that choice. Each method checks the locale when
 * called, so a locale change is picked up without any cached state.
 */
package com.belbevan.ui.weight;

import android.content.Context;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;

import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;

public class WeightUtils {

    /**
     * These are the country codes whose locale selects pounds, and any other country selects
     * kilograms.
     */
    private final static String[] COUNTRIES_POUNDS = new String[]{
            Locale.US.getCountry(),
            Locale.UK.getCountry(),
            "MM",
            "LR"
    };

    private WeightUtils() {
    }

    public static OALog.WEIGHT_UNIT getWeightUnit() {
        return usePounds() ? OALog.WEIGHT_UNIT.POUND : OALog.WEIGHT_UNIT.KILOGRAM;
    }

    private static boolean usePounds() {
        return ArrayUtils.contains(COUNTRIES_POUNDS, Locale.getDefault().getCountry());
    }

    /**
     * This is the fallback used when no amount exists, expressed in the unit getWeightUnit
     * returns.
     */
    public static float getDefaultWeight() {
        return usePounds() ? 190f : 80f;
    }

    public static CharSequence getWeightUnits(Context context) {
        return usePounds() ? context.getString(R.string.pounds) : context.getString(R.string.kilograms);
    }

    public static CharSequence getWeightAbbreviation(Context context) {
        return usePounds() ? context.getString(R.string.pounds_abbreviation) : context.getString(R.string.kilograms_abbreviation);
    }

    public static int getWeightAbbreviationStringRes(Context context) {
        return usePounds() ? R.string.pounds_abbreviation : R.string.kilograms_abbreviation;
    }

    /**
     * For example, 100 lb times 0.453592 gives about 45.36 kg. kgToPounds uses 2.20462, so a round
     * trip lands near the start but can differ slightly because of float rounding.
     */
    public static float poundsToKg(float amount) {
        return 0.453592f * amount;
    }

    public static float kgToPounds(float amount) {
        return 2.20462f * amount;
    }

}
