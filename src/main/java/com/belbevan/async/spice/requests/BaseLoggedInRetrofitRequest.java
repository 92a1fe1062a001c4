/*
 * Base class for requests that need a stored auth token. loadDataFromNetwork runs the subclass's
 * runInBackground only when a token exists. Otherwise it runs a LogOutRequest inline and returns
 * null. An HTTP 401 response is handled the same way, and other RetrofitErrors are printed and
 * rethrown. runInForeground runs the same work directly on the caller's thread.
 */
package com.belbevan.async.spice.requests;

import android.app.Application;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.logout.LogOutRequest;
import com.belbevan.async.spice.retrofit.Belbevan;
import com.belbevan.async.synchronization.NetworkChangeReceiver;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public abstract class BaseLoggedInRetrofitRequest<RESULT> extends BaseRetrofitRequest<RESULT> {

    public BaseLoggedInRetrofitRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    /**
     * Skips both the token check and the error handling; the application and service must be set
     * first because runInBackground uses them.
     */
    public RESULT runInForeground(Application application, Belbevan service) throws Exception {
        setApplication(application);
        setService(service);
        return runInBackground();
    }

    @Override
    public RESULT loadDataFromNetwork() throws Exception {
        RESULT result = null;
        if (isLogged()) {
            try {
                result = runInBackground();
            } catch (RetrofitError re) {
                // A null response carries no status, and the short-circuit keeps onErrorResponse
                // from reading the status of a null response.
                if (re.getResponse() == null || !onErrorResponse(re)) {
                    re.printStackTrace();
                    throw re;
                }
            }
        } else {
            onEmptyAuthToken();
        }
        // Null when no token is stored or an error response was handled.
        return result;
    }

    protected abstract RESULT runInBackground() throws Exception;

    public boolean isLogged() {
        return SignInPreferences.hasAuthToken(getApplication());
    }

    public DaoSession getDaoSession() {
        return OAGreenDao.getDaoSession(getApplication());
    }

    protected void onEmptyAuthToken() {
        // The logout runs on the current thread, borrowing this request's application and service;
        // its exceptions are printed and swallowed.
        final LogOutRequest logOutRequest = new LogOutRequest();
        logOutRequest.setApplication(getApplication());
        logOutRequest.setService(getService());
        try {
            logOutRequest.loadDataFromNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribeForNetworkActive() {
        NetworkChangeReceiver.enableListening(getApplication(), true);
    }

    /**
     * Called only when a response exists; returning true suppresses the rethrow, and subclasses
     * may override to handle more statuses.
     */
    protected boolean onErrorResponse(RetrofitError response) {
        boolean handled = false;
        if (HttpURLConnection.HTTP_UNAUTHORIZED == response.getResponse().getStatus()) {
            onEmptyAuthToken();
            handled = true;
        }
        return handled;
    }
}
