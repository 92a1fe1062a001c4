/*
 * Feedback and matching helpers for logged entries. They show toasts chosen either at random or by
 * level from string resources, compute a window of time around now for matching a dose, and test
 * the first letter of a mood's title.
 */
package com.belbevan.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class OALogUtils {
    private final static Set<Character> vowelList = new HashSet<>(Arrays.asList('a', 'e', 'i', 'o', 'u'));

    private OALogUtils() {}

    public static String getPossitiveMessage(Context context) {
        String[] messagesArray = context.getResources().getStringArray(R.array.dose_messages);
        // Math.random() is below 1, so the index runs from 0 to length-1; an empty array still
        // gives index 0 and throws.
        return messagesArray[(int) (Math.random() * messagesArray.length)];
    }

    public static void showDosePositiveMessage(Context context) {
        String message = OALogUtils.getPossitiveMessage(context);
        OALogUtils.showShortMessage(context, message);
    }

    public static void showPainPositiveMessage(Context context, Long currentMaxPain) {
        int messageResId;

        // Pain levels map as follows: null or below 1 gives good, 1–3 low, 4–6 bad, and 7 and
        // above terrible. For example, 5 gives the bad message.
        if (currentMaxPain == null || currentMaxPain < 1) {
            messageResId = R.string.pain_message_good;
        } else if(currentMaxPain < 4) {
            messageResId = R.string.pain_message_low;
        } else if(currentMaxPain < 7) {
            messageResId = R.string.pain_message_bad;
        } else {
            messageResId = R.string.pain_message_terrible;
        }

        OALogUtils.showShortMessage(context, context.getString(messageResId));
    }

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public static long getBackwardsMatchingDoseTime() {
        return getBackwardsMatchingDoseTime(OADateUtils.currentTimeUTC().getMillis());
    }

    public static long getBackwardsMatchingDoseTime(final long currentTime) {
        // The matching window runs from 60 minutes before to 29 minutes after the given time: at
        // 10:00 it spans 09:00 to 10:29.
        return (new DateTime(currentTime, DateTimeZone.UTC)).minusMinutes(60).getMillis();
    }

    public static long getForwardMatchingDoseTime() {
        return getForwardMatchingDoseTime(OADateUtils.currentTimeUTC().getMillis());
    }

    public static long getForwardMatchingDoseTime(final long currentTime) {
        return (new DateTime(currentTime, DateTimeZone.UTC)).plusMinutes(29).getMillis();
    }

    public static boolean moodStartsWithVowel(Context context, OALog.MOOD mood) {
        // The mood is turned into its localized title first, so the answer follows the current
        // language.
        return moodStartsWithVowel(context.getString(OALog.MOOD.getTitleResId(mood)));
    }

    public static boolean moodStartsWithVowel(String mood) {
        // The lowercased first letter is checked against a, e, i, o and u, so "Awful" gives true
        // and an empty or null title gives false.
        return !TextUtils.isEmpty(mood) && vowelList.contains(Character.toLowerCase(mood.charAt(0)));
    }

    public static int getMoodPossitiveMessage(OALog.MOOD mood) {
        int possitiveMessageResId;
        // A null mood throws here; GREAT and any other constant fall through to the default great
        // message.
        switch (mood) {
            case AWFUL: possitiveMessageResId = R.string.mood_awful_possitive; break;
            case BAD: possitiveMessageResId = R.string.mood_bad_possitive; break;
            case NEUTRAL: possitiveMessageResId = R.string.mood_ok_possitive; break;
            case GOOD: possitiveMessageResId = R.string.mood_good_possitive; break;
            default: possitiveMessageResId = R.string.mood_great_possitive;
        }
        return possitiveMessageResId;
    }
}
