/*
 * Pads a chart's value range by a quarter of its span on each side, never going below 0: min 4 and
 * max 8 give 3 and 9. Equal values widen by 1 instead, and a differing range gets a top of at
 * least 2.
 */
package com.belbevan.utils;

public abstract class StatsUtils {

    private StatsUtils() {}

    public static float getScaleMin(float min, float max) {
        return min == max ? Math.max(0, min - 1) : Math.max(0, min - ((max - min)/4));
    }

    public static float getScaleMax(float min, float max) {
        return min == max ? Math.max(0, max + 1) : getScaleFactor(max + ((max - min)/4));
    }

    private static float getScaleFactor(float factor) {
        return Math.max(factor, 2);
    }

}
