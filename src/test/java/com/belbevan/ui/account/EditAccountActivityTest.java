package com.belbevan.ui.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.login.AvatarHost;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void editingTheAccountFromTheDrawerSavesItAtTheServer() throws Exception {
        AppHost.createAccount("Olga Old", "olga.edit@example.com", "secret123");
        Activity diary = AppHost.signIn("olga.edit@example.com", "secret123");
        ViewGroup avatarHolder = diary.findViewById(R.id.drawer_avatar_holder);
        AppHost.waitFor(() -> avatarHolder.getChildCount() > 0);
        avatarHolder.getChildAt(0).performClick();
        EditAccountActivity edit = AppHost.next(diary);

        byte[] picture = "new picture".getBytes(StandardCharsets.UTF_8);
        AvatarHost.pick(edit, picture);
        ((TextView) edit.findViewById(R.id.edit_account_name)).setText("Olga New");
        ((TextView) edit.findViewById(R.id.edit_account_email)).setText("olga.new@example.com");
        ((TextView) edit.findViewById(R.id.edit_account_password)).setText("newsecret1");
        edit.findViewById(R.id.edit_account_button).performClick();
        AppHost.waitFor(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        TextView drawerName = avatarHolder.findViewById(R.id.avatar_text);
        AppHost.waitFor(() -> drawerName.getText().toString().contains("Olga New"));
        // The server keeps the new picture and signs the user in with the new e-mail and password.
        Account account = OAGreenDao.getDaoSession(edit).getAccountDao().load(SignInPreferences.getUsername(edit));
        try (InputStream in = new URL(AppHost.server().getBaseUrl() + account.getAvatar()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertEquals(200, serverLogin("olga.new@example.com", "newsecret1"));
    }

    private static int serverLogin(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + "api/login")
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"login\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
