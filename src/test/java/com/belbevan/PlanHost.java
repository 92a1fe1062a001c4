package com.belbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the health-plan tests: a signed-in user with the catalogs synchronized and
 * the broadcasts sent so far delivered, and that user's other device at the server.
 */
public final class PlanHost {

    private PlanHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static DaoSession db() {
        return OAGreenDao.getDaoSession(app());
    }

    /**
     * A new account signed in through the login screen, with the first synchronization run (it
     * fetches the medication and therapy catalogs) and the broadcasts it sent delivered.
     */
    public static void signedIn(String email) {
        AppHost.start();
        AppHost.createAccount("Ann Lee", email, "secret123");
        AppHost.signInAndSync(email, "secret123",
                () -> db().getMedicationDao().count() > 0 && db().getTherapyDao().count() > 0);
        HostServices.deliverSent();
    }

    /**
     * The signed-in user's other device (the web, another phone), with the app's own token.
     */
    public static OtherDevice otherDevice() {
        return OtherDevice.withToken(SignInPreferences.getUsername(app()), SignInPreferences.getAuthToken(app()));
    }

    /**
     * Lets the clock run, as on a device, until the condition holds: the main looper runs what
     * falls due in steps of 100 ms, while background threads work.
     */
    public static void waitWithClock(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
