/*
 * Robolectric tests of the login screen, by e-mail and password and by Google sign-in. Each starts
 * from AppHost.start and checks which screen opens next and what SignInPreferences and the local
 * database hold. signInWithGoogle taps the button and answers the account-picker request with an
 * e-mail, pausing and resuming the activity around the result. startedScreens moves the shadow's
 * started-activity queue into a list kept for the whole test, so repeated calls made while polling
 * add up instead of losing intents.
 */
package com.belbevan.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.synchronization.SynchronizationBroadcastReceiveir;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.HealthPlanActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The Robolectric application, through which SignInPreferences and the database are read.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Shared across startedScreens calls because each call removes intents from the shadow's
     * queue; keeping them here lets later calls still see earlier screens.
     */
    private final List<String> mStartedScreens = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void signInWithEmailOpensTheDiary() {
        AppHost.createAccount("Ann Lee", "ann.login@example.com", "secret123");
        Activity screen = AppHost.signIn("ann.login@example.com", "secret123");
        assertEquals(DiaryActivity.class, screen.getClass());
        // A stored auth token marks the signed-in session.
        assertTrue(SignInPreferences.hasAuthToken(mApp));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() {
        AppHost.createAccount("Bob Wrong", "bob.wrong@example.com", "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText("bob.wrong@example.com");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret999");
        login.findViewById(R.id.login_action).performClick();
        String message = login.getString(R.string.login_invalid_username_or_password);
        // Waits for the error text to show; the checks below hold only once the failed request has
        // come back.
        AppHost.waitFor(() -> AppHost.texts(login).contains(message));

        // The screen stays open and no token is stored.
        assertFalse(login.isFinishing());
        assertFalse(SignInPreferences.hasAuthToken(mApp));
    }

    @Test
    public void googleSignInOfAnExistingUserOpensTheDiaryOnce() {
        JsonObject account = AppHost.createAccount("Gil Known", "gil.google@example.com", "secret123");
        LoginActivity login = signInWithGoogle("gil.google@example.com");
        // Waits for the first app screen, then settles 300 ms so a second start would also be
        // caught; the list must hold the diary exactly once.
        AppHost.waitFor(() -> !startedScreens(login).isEmpty());
        AppHost.settle(300);

        assertEquals(List.of(DiaryActivity.class.getName()), startedScreens(login));
        // The stored username must equal the one the server returned when the account was created.
        assertEquals(SignInPreferences.getUsername(mApp), account.get("username").getAsString());
    }

    @Test
    public void googleSignInOfAnUnknownUserCreatesTheAccount() {
        LoginActivity login = signInWithGoogle("hana.new@example.com");
        AppHost.waitFor(() -> !startedScreens(login).isEmpty());
        AppHost.settle(300);

        // An unknown e-mail leads to the health plan rather than the diary.
        assertEquals(List.of(HealthPlanActivity.class.getName()), startedScreens(login));
        // The local account row is keyed by the stored username; the picker supplied only an
        // e-mail, yet the row must carry both e-mail and name.
        Account account = OAGreenDao.getDaoSession(mApp).getAccountDao().load(SignInPreferences.getUsername(mApp));
        assertEquals("hana.new@example.com", account.getEmail());
        assertEquals("Hana New", account.getName());
        // The sign-in services, as after an e-mail sign-up: the periodic sync alarm and a first sync.
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Polls until the next started service is the sync service; getNextStartedService removes
        // what it returns, so each poll consumes one started-service intent.
        AppHost.waitFor(() -> shadowOf(mApp).getNextStartedService().getComponent().getClassName()
                .equals(SynchronizationService.class.getName()));
        // The next scheduled alarm's PendingIntent must target the sync broadcast receiver.
        assertEquals(SynchronizationBroadcastReceiveir.class.getName(), shadowOf(shadowOf(alarms)
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * The Google button on the login screen; the host's account picker answers with the account.
     */
    private LoginActivity signInWithGoogle(String email) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_google).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // The activity is paused before the result and resumed after, as when it leaves the
        // foreground while the picker is shown.
        controller.pause();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        controller.resume();
        return login;
    }

    /**
     * The app's screens started so far (the account picker left out).
     */
    private List<String> startedScreens(Activity activity) {
        List<String> screens = mStartedScreens;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Only intents for the app's own package are kept, which drops the account picker's
            // intent.
            if (intent.getComponent().getClassName().startsWith("com.belbevan.")) {
                screens.add(intent.getComponent().getClassName());
            }
        }
        return screens;
    }
}
