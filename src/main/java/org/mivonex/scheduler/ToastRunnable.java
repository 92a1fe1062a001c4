/*
 * Runnable that shows a short toast with the given message, using the application context rather
 * than the stored context.
 */
package org.mivonex.scheduler;

import android.content.Context;
import android.widget.Toast;

/**
 * A class which shows the user a {@link Toast} message.
 */
class ToastRunnable implements Runnable {

    final AbstractAlarmSchedulerNotificationDisplayer displayer;
    final Context context;
    final String message;

    ToastRunnable(AbstractAlarmSchedulerNotificationDisplayer displayer,
            Context context,
            String message) {
        this.displayer = displayer;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Toasts must be shown from a thread with a Looper, so this is expected to be posted to
        // one.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
