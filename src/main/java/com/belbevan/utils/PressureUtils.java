/*
 * Converts pressure between millibars, inches of mercury and kilopascals by fixed factors, and
 * picks a display unit from the default locale.
 */
package com.belbevan.utils;

import com.belbevan.model.greendao.OALog;

import java.util.Locale;

public abstract class PressureUtils {
    private PressureUtils() {}

    public static double millibarsToInHg(double pressureInMillibars) {
        // One millibar is 0.1 kPa, so 1013.25 mbar gives about 29.92 inHg here and 101.325 kPa
        // below.
        return 0.0295301 * pressureInMillibars;
    }

    public static double millibarsToKpa(double pressureInMillibars) {
        return 0.1 * pressureInMillibars;
    }

    public static double inHgToMillibars(double pressureInInHg) {
        return 33.8637526 * pressureInInHg;
    }

    public static double kpaToMillibars(double pressureInKpa) {
        return 10 * pressureInKpa;
    }

    public static double kpaToInHg(double pressureInKpa) {
        return 0.295301 * pressureInKpa;
    }

    public static double inHgToKpa(double pressureInInHg) {
        return 3.386375 * pressureInInHg;
    }

    public static OALog.PRESSURE_UNITS getLocalizedPressureUnit() {
        // Only a default-locale country equal to the US country code gives inches; any other or
        // empty country gives millibars.
        return Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ?
                OALog.PRESSURE_UNITS.INCHES : OALog.PRESSURE_UNITS.MILLIBAR;
    }
}
