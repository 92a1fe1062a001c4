/*
 * Checks that a session ended at the server makes the app sign out on its next authenticated
 * request, and that signing in again still works. The test creates an account, signs in, and
 * revokes the token through a server call. It then saves an account edit from the drawer to
 * trigger that request. assertLoggedOut checks three effects together: InitialActivity is started
 * from the diary, no auth token remains, and the local account table is empty.
 */
package com.belbevan.async.spice.requests.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.login.InitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogOutRequestTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void aRevokedTokenLogsOutAndSigningInAgainWorks() throws Exception {
        AppHost.createAccount("Ivo Revoked", "ivo.revoked@example.com", "secret123");
        Activity diary = AppHost.signIn("ivo.revoked@example.com", "secret123");
        // The token is read from the app's stored preferences, so the session revoked is the one
        // the app holds.
        revokeAtServer(SignInPreferences.getAuthToken(mApp));

        // The next logged-in request, a save of the account, gets 401.
        ViewGroup avatarHolder = diary.findViewById(R.id.drawer_avatar_holder);
        AppHost.waitFor(() -> avatarHolder.getChildCount() > 0);
        avatarHolder.getChildAt(0).performClick();
        Activity edit = AppHost.next(diary);
        ((TextView) edit.findViewById(R.id.edit_account_name)).setText("Ivo Other");
        edit.findViewById(R.id.edit_account_button).performClick();
        // Waits for the diary itself to finish, not only the edit screen, since that is how the
        // sign-out shows.
        AppHost.waitFor(diary::isFinishing);

        assertLoggedOut(diary);
        // A fresh sign-in must land on the diary again, so the cleared state does not block a new
        // session.
        assertEquals(DiaryActivity.class, AppHost.signIn("ivo.revoked@example.com", "secret123").getClass());
    }

    private void assertLoggedOut(Activity diary) {
        Intent next = shadowOf(diary).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SignInPreferences.hasAuthToken(mApp));
        assertEquals(0, OAGreenDao.getDaoSession(mApp).getAccountDao().count());
    }

    /**
     * The session ends at the server, as when the user signs out on the web.
     */
    private static void revokeAtServer(String token) {
        // The token is passed in the query string as auth_token.
        OtherDevice.call(null, "DELETE", "api/logout?auth_token=" + token, null, null);
    }
}
