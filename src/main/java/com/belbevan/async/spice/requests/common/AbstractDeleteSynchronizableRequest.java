/*
 * Deletes an item locally and on the server. An item already uploaded is first kept as a row
 * flagged deleted with status 2, then removed after the subclass's network operation returns or,
 * offline, left in place while the request subscribes for network activity; an item never uploaded
 * is simply removed. A 404 or 409 reply removes the local row as if the delete had succeeded.
 */
package com.belbevan.async.spice.requests.common;

import com.belbevan.model.OASynchronizable;
import com.belbevan.model.db.OAGreenDao;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public abstract class AbstractDeleteSynchronizableRequest<T extends OASynchronizable> extends AbstractSynchronizableRequest<T> {
    public AbstractDeleteSynchronizableRequest(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected T runInBackground() throws Exception {
        if(getSynchronizableItem() != null) {
            if(getSynchronizableItem().isUploadedToWS()) {
                flagAsDeleted();
                if (isNetworkAvailable()) {
                    notifyItemDeleted();
                    // If this throws, delete() is not reached and the flagged row stays in the
                    // database.
                    exectuteNetworkOperation();
                    delete();
                } else {
                    subscribeForNetworkActive();
                    notifyItemDeleted();
                }
            } else {
                delete();
                notifyItemDeleted();
            }
        }
        onTaskCompleted();
        return getSynchronizableItem();
    }

    private void flagAsDeleted() {
        getSynchronizableItem().setIsDeletedLocally(true);
        getSynchronizableItem().setUploadStatus(2);
        // insertOrReplace keeps the flagged row in storage rather than removing it.
        OAGreenDao.getDaoSession(getApplication()).insertOrReplace(getSynchronizableItem());
    }

    protected void onTaskCompleted() {
    }

    protected void notifyItemDeleted() {
        EventBus.getDefault().post(getItemDeletedEvent());
    }

    protected abstract String getItemDeletedEvent();

    @Override
    protected boolean onErrorResponse(RetrofitError re) {
        boolean handled;
        switch (re.getResponse().getStatus()) {
            case HttpURLConnection.HTTP_NOT_FOUND:
                delete();
                handled = true;
                break;
            case HttpURLConnection.HTTP_CONFLICT:
                delete();
                handled = true;
                break;
            default:
                handled = super.onErrorResponse(re);
        }
        return handled;
    }

    protected abstract T exectuteNetworkOperation();
}
