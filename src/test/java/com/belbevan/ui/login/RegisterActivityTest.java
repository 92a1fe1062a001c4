package com.belbevan.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.HealthPlanActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        HostReset.afterTest();
    }

    @Test
    public void registerWithAvatarOpensTheHealthPlan() throws Exception {
        RegisterActivity register = openRegister();
        byte[] picture = "picked picture".getBytes(StandardCharsets.UTF_8);
        pickAvatar(register, picture);
        fill(register, "Rita Moss", "rita.register@example.com", "rita.register@example.com", "secret123");
        register.findViewById(R.id.edit_account_button).performClick();
        AppHost.waitFor(register::isFinishing);

        assertEquals(HealthPlanActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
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
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndSendNothing() {
        RegisterActivity register = openRegister();
        fill(register, "", "tom.invalid@example.com", "tom.other@example.com", "secret123");
        register.findViewById(R.id.edit_account_button).performClick();
        AppHost.settle(300);

        assertEquals(register.getString(R.string.validation_value_empty),
                ((TextView) register.findViewById(R.id.edit_account_name)).getError());
        assertEquals(register.getString(R.string.email_not_equal_validation_error),
                ((TextView) register.findViewById(R.id.edit_account_email_second)).getError());
        assertNull(((TextView) register.findViewById(R.id.edit_account_password)).getError());
        assertFalse(register.isFinishing());
        // Nothing reached the server: the e-mail is still free.
        AppHost.createAccount("Tom Invalid", "tom.invalid@example.com", "secret123");
    }

    @Test
    public void anExistingEmailIsReportedAndTheScreenStays() {
        AppHost.createAccount("Eva Twice", "eva.twice@example.com", "secret123");
        RegisterActivity register = openRegister();
        fill(register, "Eva Twice", "eva.twice@example.com", "eva.twice@example.com", "secret123");
        register.findViewById(R.id.edit_account_button).performClick();
        String message = register.getString(R.string.account_already_exists);
        AppHost.waitFor(() -> AppHost.texts(register).contains(message));

        assertFalse(register.isFinishing());
        assertFalse(SignInPreferences.hasAuthToken(mApp));
    }

    /**
     * From the start: the launcher, the welcome screen, its register button.
     */
    private RegisterActivity openRegister() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        InitialActivity initial = AppHost.next(launcher);
        initial.findViewById(R.id.initial_register).performClick();
        return AppHost.next(initial);
    }

    private static void fill(Activity register, String name, String email, String secondEmail, String password) {
        ((TextView) register.findViewById(R.id.edit_account_name)).setText(name);
        ((TextView) register.findViewById(R.id.edit_account_email)).setText(email);
        ((TextView) register.findViewById(R.id.edit_account_email_second)).setText(secondEmail);
        ((TextView) register.findViewById(R.id.edit_account_password)).setText(password);
        ((CheckBox) register.findViewById(R.id.edit_account_checkbox_terms_and_privacy)).setChecked(true);
    }

    /**
     * The host's part of the avatar flow: a camera app is installed, the gallery answers the
     * chooser with a picture, and the cropper writes its square copy to the output it was given.
     */
    private void pickAvatar(RegisterActivity register, byte[] picture) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        register.findViewById(R.id.avatar_image).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(register).getNextStartedActivityForResult();
        File gallery = new File(mApp.getCacheDir(), "gallery.jpg");
        Files.write(gallery.toPath(), "original".getBytes(StandardCharsets.UTF_8));
        shadowOf(register).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        AppHost.settle(100);

        ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(gallery), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), picture);
        shadowOf(register).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        AppHost.settle(100);
    }

    /**
     * The platform's media scanner, which hands out a content Uri for the camera's file output.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        mStarted.addAll(names);
        return mStarted;
    }

    private final List<String> mStarted = new ArrayList<>();
}
