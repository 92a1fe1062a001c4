/*
 * Base for RoboSpice Retrofit requests against the Belbevan service. It holds the Application that
 * the caller sets and fetches Connectivity by injection on first use. The merge helpers compare
 * timestamps to choose between incoming and local synchronizable items. processAttachedUser stores
 * incoming users keyed by username, and the broadcast helpers fire intents with optional extras.
 */
package com.belbevan.async.spice.requests;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbevan.async.spice.retrofit.Belbevan;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.greendao.User;
import com.belbevan.model.greendao.UserDao;
import com.belbevan.utils.Connectivity;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public abstract class BaseRetrofitRequest<RESULT> extends RetrofitSpiceRequest<RESULT, Belbevan> {

    /**
     * Null until setApplication runs; isNetworkAvailable and subclasses' database and preference
     * access depend on it.
     */
    private Application mApplication;

    @Inject
    Connectivity mConnectivity;

    public BaseRetrofitRequest(Class<RESULT> clazz) {
        super(clazz, Belbevan.class);
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public final Application getApplication() {
        return mApplication;
    }

    public boolean isNetworkAvailable() {
        // Injection happens on first use and requires the Application to implement Injectator; a
        // missing application or any other type throws here.
        if (mConnectivity == null) {
            ((Injectator) getApplication()).inject(this);
        }
        return mConnectivity.isNetworkAvailable(getApplication());
    }

    /**
     * With no local item, the incoming one is returned. If the incoming item is as new or newer,
     * the local object absorbs it, gets upload status 5 and is returned. Otherwise the local item
     * is returned, or null if it was deleted locally; for example, local 200 and incoming 150
     * keeps local.
     */
    protected <T extends OASynchronizable> T inferItemToInsert(T incomingItem, T localItem) {
        final T result;
        if (localItem != null) {
            if (incomingItemIsNewer(incomingItem, localItem)) {
                localItem.update(incomingItem);
                localItem.setUploadStatus(5);
                result = localItem;
            } else {
                // Null tells the caller not to insert anything for an item deleted locally.
                result = localItem.getIsDeletedLocally() ? null : localItem;
            }
        } else {
            result = incomingItem;
        }
        return result;
    }

    /**
     * A null local item counts as older even when the incoming one is null too, because that check
     * runs first.
     */
    public static <T extends OASynchronizable> boolean incomingItemIsNewer(T incomingItem, T localItem) {
        final boolean newer;
        if (localItem == null) {
            newer = true;
        } else if (incomingItem == null) {
            newer = false;
        } else {
            // Ties go to the incoming item: local 100 and incoming 100 give true.
            newer = localItem.getTimestamp() <= incomingItem.getTimestamp();
        }
        return newer;
    }

    /**
     * Returns null for null input. Otherwise it stores the incoming user with insertOrReplace when
     * it is newer, or when no local user exists. If the local copy is strictly newer, that copy is
     * returned and nothing is written.
     */
    protected User processAttachedUser(UserDao userDao, User incomingUser) {
        final User result;
        if (incomingUser == null) {
            result = null;
        } else {
            final User localUser = loadUserByUsername(incomingUser.getUsername(), userDao);
            if (incomingItemIsNewer(incomingUser, localUser)) {
                userDao.insertOrReplace(incomingUser);
                result = incomingUser;
            } else {
                result = localUser;
            }
        }
        return result;
    }

    private User loadUserByUsername(String incomingUsername, UserDao userDao) {
        final User localUser;
        // A null or empty username skips the lookup, so the incoming user is treated as new and
        // stored.
        if (TextUtils.isEmpty(incomingUsername)) {
            localUser = null;
        } else {
            localUser = userDao.load(incomingUsername);
        }
        return localUser;
    }

    protected void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    /**
     * With a null bundle, the intent carries only its action.
     */
    protected void sendBroadcast(Context context, String action, Bundle bundle) {
        context.sendBroadcast(createIntent(action, bundle));
    }

    private Intent createIntent(String action, Bundle bundle) {
        final Intent i = new Intent(action);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        return i;
    }
}
