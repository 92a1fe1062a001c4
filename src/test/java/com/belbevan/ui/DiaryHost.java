package com.belbevan.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.belbevan.AppHost;
import com.belbevan.R;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.robolectric.shadows.ShadowDialog;

/**
 * The diary tests' steps: data for another device to send to the server, the user's taps and
 * picks, the diary's tabs, and lookups of what the app shows.
 */
public final class DiaryHost {

    private DiaryHost() {
    }

    /** Taps the view and lets the main looper run, as between two taps of a user. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the link of the sentence whose text is this, as a user does. */
    public static void tapLink(TextView sentence, String linkText) {
        Spanned text = (Spanned) sentence.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (linkText.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(sentence);
                AppHost.settle(100);
                return;
            }
        }
        throw new AssertionError("No link \"" + linkText + "\" in: " + text);
    }

    /** Turns the picker of the open dialog to the entry shown as this, then presses OK. */
    public static void pick(String shown) {
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker);
        pickNumber(Arrays.asList(picker.getDisplayedValues()).indexOf(shown));
    }

    /** Turns the number picker of the open dialog to this value, then presses OK. */
    public static void pickNumber(int value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberpicker)).setValue(value);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Selects a diary tab as the user does and returns its fragment once shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openTab(DiaryActivity diary, int position, Class<T> type) {
        ((TabLayout) diary.findViewById(R.id.section_tabs)).getTabAt(position).select();
        AppHost.settle(300);
        for (Fragment fragment : diary.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * A dose prescription taken every day at the given times, in the device zone, as the app writes
     * it, since a week before the first time (or now); without times it is taken as needed.
     */
    public static String dosePrescription(String medication, DateTime... times) {
        return dosePrescriptionFrom(medication, (times.length > 0 ? times[0] : DateTime.now()).minusDays(7), times);
    }

    /** The same since the given start, whose zone is the schedule's. */
    public static String dosePrescriptionFrom(String medication, DateTime start, DateTime... times) {
        StringBuilder ical = new StringBuilder("DTSTART;TZID=").append(start.getZone().getID()).append(':')
                .append(start.toString(DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss")));
        for (DateTime time : times) {
            ical.append("\\nRRULE:FREQ=DAILY;INTERVAL=1;BYHOUR=").append(time.getHourOfDay())
                    .append(";BYMINUTE=").append(time.getMinuteOfHour());
        }
        return "{\"type\":\"DosePrescription\",\"medication\":\"" + medication + "\",\"amount\":\"1\","
                + "\"units\":\"tablet\",\"form\":\"Tablet\",\"ical\":\"" + ical + "\"}";
    }

    /**
     * A therapy prescription of one catalog exercise at the given time, every day or, with a day
     * such as "MO", weekly on that day.
     */
    public static String therapyPrescription(String name, DateTime time, String weekday) {
        return "{\"type\":\"TherapyPrescription\",\"ical\":\"DTSTART;TZID=" + time.getZone().getID() + ":"
                + time.minusDays(7).toString(DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss"))
                + "\\nRRULE:FREQ=" + (weekday == null ? "DAILY" : "WEEKLY;BYDAY=" + weekday) + ";INTERVAL=1;BYHOUR="
                + time.getHourOfDay() + ";BYMINUTE=" + time.getMinuteOfHour() + "\",\"items\":[{\"name\":\"" + name
                + "\",\"type\":\"TherapyItem\",\"series\":3,\"reps\":10}]}";
    }

    /** A log as the server keeps it; amount as on the wire, time in seconds. */
    public static String log(String type, String amount, DateTime at, String extra) {
        return "{\"type\":\"" + type + "\",\"amount\":" + (amount == null ? "null" : "\"" + amount + "\"")
                + ",\"happened_at\":" + at.getMillis() / 1000 + (extra == null ? "" : "," + extra) + "}";
    }

    /** Waits out the last minutes of the day, so "today" stays the same day for the whole test. */
    public static void awayFromMidnight() {
        long left = DateTime.now().plusDays(1).withTimeAtStartOfDay().getMillis() - System.currentTimeMillis();
        if (left < 3 * 60 * 1000) {
            try {
                Thread.sleep(left + 1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text view with exactly this text under the view, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }
}
