package com.belbevan.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.belbevan.R;

/**
 * Short messages shown as a Snackbar at the bottom of the screen, on the view with id
 * toast_container when the layout has one, otherwise on the content view.
 */
public final class ToastUtils {

    public enum ToastStyle {
        ALERT, INFO
    }

    /**
     * Opaque red, the same background the date pickers use for their rejections.
     */
    private static final int ALERT_BACKGROUND = 0xFFFF4444;

    private ToastUtils() {}

    public static void showMessage(Activity activity, int messageResId, ToastStyle style) {
        if (activity != null) {
            showMessage(activity, activity.getString(messageResId), style);
        }
    }

    public static void showMessage(Activity activity, String message, ToastStyle style) {
        show(activity, message, style, 0, null);
    }

    /**
     * The action button runs the listener and closes the message.
     */
    public static void showMessage(Activity activity, int messageResId, ToastStyle style, int actionResId,
                                   View.OnClickListener actionListener) {
        if (activity != null) {
            show(activity, activity.getString(messageResId), style, actionResId, actionListener);
        }
    }

    /**
     * A fragment that is no longer attached passes a null activity: nothing is shown. An activity
     * that is already finishing gets a plain Toast, because a Snackbar would go away with it.
     */
    private static void show(Activity activity, CharSequence message, ToastStyle style, int actionResId,
                             View.OnClickListener actionListener) {
        if (activity == null) {
            return;
        }
        View container = activity.findViewById(R.id.toast_container);
        if (container == null) {
            container = activity.findViewById(android.R.id.content);
        }
        if (container == null || activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_LONG);
        if (style == ToastStyle.ALERT) {
            snackbar.getView().setBackgroundColor(ALERT_BACKGROUND);
            snackbar.setActionTextColor(Color.WHITE);
        }
        if (actionResId != 0 && actionListener != null) {
            snackbar.setAction(actionResId, actionListener);
        }
        snackbar.show();
    }
}
