/*
 * Base for background loaders that get Google tokens for one email. fetchToken returns the
 * GoogleAuthUtil token, or null on an auth error; a user-recoverable error is also posted to the
 * default EventBus and sets the static handlingException flag. Each new loader clears that flag,
 * and IOException goes to the caller.
 */
package com.belbevan.ui.login;

import android.support.v4.content.AsyncTaskLoader;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public abstract class BaseGoogleLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = BaseGoogleLoader.class.getSimpleName();

    /**
     * Static, so one value is shared by every loader and the activity.
     */
    public static boolean handlingException;

    String mEmail;

    public BaseGoogleLoader(BaseGoogleActivity context, String email) {
        super(context);
        mEmail = email;
        handlingException = false;
    }

    protected String fetchToken(String scope) throws IOException {
        try {
            return GoogleAuthUtil.getToken(getContext(), mEmail, scope);
        } catch (UserRecoverableAuthException userRecoverableException) {
            handlingException = true;
            EventBus.getDefault().post(userRecoverableException);
        } catch (GoogleAuthException fatalException) {
            fatalException.printStackTrace();
        }
        return null;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
