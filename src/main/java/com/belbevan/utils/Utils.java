package com.belbevan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belbevan.R;

import java.util.Locale;

/**
 * Locale constant and the intents that leave the app: browser, e-mail, store and sharing.
 */
public final class Utils {

    /**
     * Spanish as spoken in Spain.
     */
    public static final Locale ES_LOCALE = new Locale("es", "ES");

    static final String FEEDBACK_EMAIL = "feedback@app.example";
    static final String DOWNLOAD_URL = "https://app.example/me/welcome#download";

    private Utils() {}

    public static void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String to, int subjectResId) {
        sendEmail(context, to, context.getString(subjectResId));
    }

    /**
     * Opens an e-mail app with the recipient and subject filled in. Only e-mail apps answer a
     * mailto: ACTION_SENDTO.
     */
    public static void sendEmail(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(context, intent);
    }

    /**
     * Feedback about the app as a whole: the subject is the app's name.
     */
    public static void sendFeedback(Context context) {
        sendEmail(context, FEEDBACK_EMAIL, R.string.app_name);
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        }
        startActivity(context, intent);
    }

    /**
     * Same text as the share preference in the settings.
     */
    public static void shareApp(Context context) {
        startActivity(context, Intent.createChooser(createShareIntent(context), context.getText(R.string.send_to)));
    }

    static Intent createShareIntent(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text_body, DOWNLOAD_URL));
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    /**
     * Without an activity context the intent needs a new task. When no app can handle it,
     * nothing happens.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
