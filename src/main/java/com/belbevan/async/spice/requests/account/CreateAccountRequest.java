/*
 * Registers a new account on the server and records the result locally. The constructor rejects a
 * null account or one that fails isValidForCreation, so later steps can rely on the fields they
 * send. loadDataFromNetwork calls createAccountNetworkCall, which picks either a Google sign-up or
 * an email and password sign-up. It then saves the returned auth token and username in
 * SignInPreferences and writes the account through the greenDAO session. With no network, or no
 * account returned, it yields null and stores nothing.
 */
package com.belbevan.async.spice.requests.account;

import com.belbevan.OAApplication;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Account;
import com.belbevan.model.greendao.DaoSession;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class CreateAccountRequest extends BaseRetrofitRequest<Account> {
    private static final String TAG = CreateAccountRequest.class.getSimpleName();

    private Account mAccount;
    /**
     * Set once the created account has been written, so if loadDataFromNetwork runs again on this
     * instance it skips the database insert but still saves the token and username.
     */
    private boolean mAccountInserted = false;

    public CreateAccountRequest(Account account) {
        super(Account.class);
        mAccount = account;

        if (mAccount == null || !mAccount.isValidForCreation()) {
            throw new IllegalArgumentException("Account must have a name, email and password for creation");
        }
    }

    @Override
    public Account loadDataFromNetwork() throws Exception {
        if (isNetworkAvailable()) {
            Account createdAccount = createAccountNetworkCall();
            if (createdAccount != null) {
                // This is the same upload status value that GetAccountRequest stamps on server
                // copies before storing them.
                createdAccount.setUploadStatus(5);

                // At this point we know the user is logged in. Save session information
                SignInPreferences.saveAuthToken(getApplication(), createdAccount.authToken);
                SignInPreferences.saveUsername(getApplication(), createdAccount.getUsername());

                // Insert account only once
                if (!mAccountInserted) {
                    mAccountInserted = true;
                    DaoSession daoSession = OAGreenDao.getDaoSession(getApplication());
                    daoSession.insertOrReplace(createdAccount);
                }
                return createdAccount;
            }
        }
        return null;
    }

    protected Account createAccountNetworkCall() {
        Account createdAccount;
        // Google accounts send the id token with the provider "google" and no password; a null
        // name or avatar goes as an empty string instead of a null part.
        if(mAccount.isGoogleAccount()){
            createdAccount = getService().createGoogleAccount(new TypedString(mAccount.idToken), new TypedString("google"),
                    new TypedString(mAccount.getName()==null?"":mAccount.getName()),
                    new TypedString(mAccount.getAvatar()==null?"":mAccount.getAvatar()),
                    new TypedString(TimeZone.getDefault().getID()), new TypedString(getLocale().getLanguage()));
        }
        else {
            File avatarFile = mAccount.getAvatarFile(getApplication());
            // When a local avatar file exists, the six-argument call attaches it as an image/jpg
            // part; otherwise the five-argument overload is used.
            if (avatarFile != null) {
                createdAccount = getService().createAccount(new TypedString(mAccount.getName()),
                        new TypedString(mAccount.getEmail()), new TypedString(mAccount.password),
                        new TypedString(TimeZone.getDefault().getID()), new TypedString(getLocale().getLanguage()),
                        new TypedFile("image/jpg", avatarFile));
            } else {
                createdAccount = getService().createAccount(new TypedString(mAccount.getName()),
                        new TypedString(mAccount.getEmail()), new TypedString(mAccount.password),
                        new TypedString(TimeZone.getDefault().getID()), new TypedString(getLocale().getLanguage()));
            }
        }
        return createdAccount;
    }

    /**
     * Prefers OAApplication.REAL_LOCALE and falls back to the JVM default when it is null; only
     * its language code is sent.
     */
    private Locale getLocale(){
        Locale locale = OAApplication.REAL_LOCALE;
        return locale != null ? locale : Locale.getDefault();
    }
}
