/*
 * Robolectric tests of account registration, reached from the launcher through the welcome screen.
 * They cover a full sign-up with a picked avatar, the gallery-only chooser when no camera exists,
 * field validation, and an e-mail that is already taken. openRegister walks launcher,
 * InitialActivity and the register button; fill sets the four fields and ticks the terms box;
 * AvatarHost.pick answers the avatar requests. startedServices moves the application's
 * started-service queue into a field, so polling through waitFor keeps what earlier polls saw.
 */
package com.belbevan.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.synchronization.SynchronizationBroadcastReceiveir;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.HealthPlanActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Kept across calls because each getNextStartedService call removes the intent it returns.
     */
    private final List<String> mStartedServices = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void registerWithAvatarOpensTheHealthPlan() throws Exception {
        RegisterActivity register = openRegister();
        // Arbitrary bytes are enough; they are only compared with what the server later serves.
        byte[] picture = "picked picture".getBytes(StandardCharsets.UTF_8);
        // The avatar is picked before the fields are filled and saved, so the registration carries
        // the cropped bytes.
        AvatarHost.pick(register, picture);
        fill(register, "Rita Moss", "rita.register@example.com", "rita.register@example.com", "secret123");
        register.findViewById(R.id.edit_account_button).performClick();
        // Registration counts as done once the screen finishes; the checks below start from that
        // point.
        AppHost.waitFor(register::isFinishing);

        assertEquals(HealthPlanActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The local account is loaded by the username SignInPreferences stored at sign-up.
        Account account = OAGreenDao.getDaoSession(mApp).getAccountDao().load(SignInPreferences.getUsername(mApp));
        assertEquals("Rita Moss", account.getName());
        assertTrue(SignInPreferences.hasAuthToken(mApp));
        // The server keeps the cropped picture at the path the account names.
        try (InputStream in = new URL(AppHost.server().getBaseUrl() + account.getAvatar()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        // The sign-in services: the periodic sync alarm and a first sync.
        AppHost.waitFor(() -> startedServices().contains(SynchronizationService.class.getName()));
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        assertEquals(SynchronizationBroadcastReceiveir.class.getName(), shadowOf(shadowOf(alarms)
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** Without a camera app, tapping the avatar still offers the gallery. */
    @Test
    public void withoutACameraAppTheAvatarOffersTheGallery() {
        RegisterActivity register = openRegister();
        // AvatarHost.pick is not called here, so no camera activity resolves.
        register.findViewById(R.id.avatar_image).performClick();

        Intent chooser = shadowOf(register).getNextStartedActivityForResult().intent;
        // The screen still starts a chooser, wrapping an ACTION_PICK intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndSendNothing() {
        RegisterActivity register = openRegister();
        // An empty name and a confirmation e-mail that differs; the password is valid.
        fill(register, "", "tom.invalid@example.com", "tom.other@example.com", "secret123");
        register.findViewById(R.id.edit_account_button).performClick();
        AppHost.settle(300);

        assertEquals(register.getString(R.string.validation_value_empty),
                ((TextView) register.findViewById(R.id.edit_account_name)).getError());
        assertEquals(register.getString(R.string.email_not_equal_validation_error),
                ((TextView) register.findViewById(R.id.edit_account_email_second)).getError());
        // The valid password gets no error, so errors are set field by field.
        assertNull(((TextView) register.findViewById(R.id.edit_account_password)).getError());
        assertFalse(register.isFinishing());
        // Nothing reached the server: the e-mail is still free.
        AppHost.createAccount("Tom Invalid", "tom.invalid@example.com", "secret123");
    }

    @Test
    public void anExistingEmailIsReportedAndTheScreenStays() {
        // The e-mail is taken on the server before the form is sent.
        AppHost.createAccount("Eva Twice", "eva.twice@example.com", "secret123");
        RegisterActivity register = openRegister();
        fill(register, "Eva Twice", "eva.twice@example.com", "eva.twice@example.com", "secret123");
        register.findViewById(R.id.edit_account_button).performClick();
        String message = register.getString(R.string.account_already_exists);
        AppHost.waitFor(() -> AppHost.texts(register).contains(message));

        // After the account_already_exists text shows, the screen must stay open and hold no
        // token.
        assertFalse(register.isFinishing());
        assertFalse(SignInPreferences.hasAuthToken(mApp));
    }

    /**
     * From the start: the launcher, the welcome screen, its register button.
     */
    private RegisterActivity openRegister() {
        // Each step takes the activity the previous one started, so the launcher must route to
        // InitialActivity, which it does when no session is stored.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        InitialActivity initial = AppHost.next(launcher);
        initial.findViewById(R.id.initial_register).performClick();
        return AppHost.next(initial);
    }

    /**
     * Sets the text directly, without focus or key events, and always ticks the terms checkbox, so
     * tests vary only the four text fields.
     */
    private static void fill(Activity register, String name, String email, String secondEmail, String password) {
        ((TextView) register.findViewById(R.id.edit_account_name)).setText(name);
        ((TextView) register.findViewById(R.id.edit_account_email)).setText(email);
        ((TextView) register.findViewById(R.id.edit_account_email_second)).setText(secondEmail);
        ((TextView) register.findViewById(R.id.edit_account_password)).setText(password);
        ((CheckBox) register.findViewById(R.id.edit_account_checkbox_terms_and_privacy)).setChecked(true);
    }

    /**
     * The services started so far.
     */
    private List<String> startedServices() {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            mStartedServices.add(intent.getComponent().getClassName());
        }
        return mStartedServices;
    }
}
