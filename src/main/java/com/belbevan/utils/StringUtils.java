package com.belbevan.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.text.Normalizer;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's own string helpers (not commons-lang's StringUtils, which other classes import).
 */
public final class StringUtils {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private StringUtils() {}

    /**
     * Fills the format string resource with the arguments, in the resources' locale.
     */
    public static String formatString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    /**
     * Upper-cases only the first character; the rest is left as it is. Null or empty is returned
     * unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Joins the parts with the separator. Spans of the parts are kept.
     */
    public static CharSequence join(List<CharSequence> parts, String separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                if (parts.get(i) != null) {
                    builder.append(parts.get(i));
                }
            }
        }
        return builder;
    }

    /**
     * "Rodilla, cadera y más" gives "Rodilla, cadera y mas". Null gives null.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        return DIACRITICS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
    }
}
