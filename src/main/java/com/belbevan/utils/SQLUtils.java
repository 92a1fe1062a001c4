/*
 * Builds SQLite strftime expressions that turn a millisecond column into a local-time string. The
 * format must arrive already quoted as an SQL literal, and timestampToDate doubles every % in the
 * whole expression. Example: "'%Y'" and "t" give "strftime('%%Y', t/1000, 'unixepoch',
 * 'localtime')".
 */
package com.belbevan.utils;

public abstract class SQLUtils {

    private SQLUtils() {}

    public static String timestampToDate(String format, String columnNameMilliseconds) {
        return escapePercentSign(timestampToDateUnscaped(format, columnNameMilliseconds));
    }

    public static String timestampToDateUnscaped(String format, String columnNameMilliseconds) {
        return "strftime(" + format + ", " + columnNameMilliseconds + "/1000, 'unixepoch', 'localtime')";
    }

    public static String escapePercentSign(String format) {
        return format.replace("%", "%%");
    }

}
