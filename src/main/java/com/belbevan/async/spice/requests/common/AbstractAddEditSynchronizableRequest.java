/*
 * Saves an added or edited item locally with upload status 2, then, if online, sends it through
 * the subclass's network operation and stores the server's copy with status 5; offline it
 * subscribes for network activity instead. Update events named by the subclass are posted on
 * EventBus before and after the upload. HTTP 409 merges the server copy from the error body and
 * marks the item 5, while 404 and 422 delete the local item and post a FatalHttpResponse.
 */
package com.belbevan.async.spice.requests.common;

import android.text.TextUtils;

import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.OASynchronizable;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

import org.joda.time.DateTimeUtils;

import retrofit.RetrofitError;

public abstract class AbstractAddEditSynchronizableRequest<T extends OASynchronizable> extends AbstractSynchronizableRequest<T> {
    public static final String TAG = AbstractAddEditSynchronizableRequest.class.getSimpleName();

    public AbstractAddEditSynchronizableRequest(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected T runInBackground() throws Exception {
        // With no item set, nothing is saved or posted, but onTaskCompleted still runs and null is
        // returned.
        if (getSynchronizableItem() != null) {
            // The username is filled before the first save so the stored row already carries it.
            fillUsername();
            getSynchronizableItem().setUploadStatus(2);
            save();
            if (isNetworkAvailable()) {
                // Posted before the upload so listeners can show the status 2 copy; if
                // executeNetworkOperation throws, the later post and onTaskCompleted are skipped.
                notifyItemUpdated();
                final T result = executeNetworkOperation();
                // A null result leaves the item saved with status 2.
                if (result != null) {
                    getSynchronizableItem().update(result);
                    getSynchronizableItem().setUploadStatus(5);
                    save();
                }
            } else {
                subscribeForNetworkActive();
            }
            notifyItemUpdated();
        }
        onTaskCompleted();
        return getSynchronizableItem();
    }

    private void fillUsername() {

        final T item = getSynchronizableItem();
        if (item != null && TextUtils.isEmpty(item.getUsername())) {
            item.setUsername(SignInPreferences.getUsername(getApplication()));
        }
    }

    protected void onTaskCompleted() {
    }

    protected void notifyItemUpdated() {
        final String event = getItemUpdatedEvent();
        // A null event name from the subclass posts nothing.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected boolean onErrorResponse(RetrofitError re) {
        boolean handled = true;
        switch (re.getResponse().getStatus()) {
            case HttpURLConnection.HTTP_CONFLICT:
                final T me = getSynchronizableItem();
                try {
                    final OASynchronizable serverCopy = (OASynchronizable) re.getBody();
                    me.update(serverCopy);
                } finally {
                    me.setUploadStatus(5);
                    save();
                    notifyItemUpdated();
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
            case 422:
                delete();
                notifyItemUpdated();
                notifyFatalError(re.getResponse().getStatus());
                break;
            default:
                handled = super.onErrorResponse(re);
        }
        return handled;
    }

    protected abstract T executeNetworkOperation();

    protected abstract String getItemUpdatedEvent();

    protected void notifyFatalError(int code) {
        EventBus.getDefault().post(new FatalHttpResponse(code));
    }

    public static class FatalHttpResponse {
        public final int errorCode;

        public final long timestamp;

        /**
         * The timestamp is taken at construction, in epoch milliseconds from Joda's clock.
         */
        FatalHttpResponse(int error) {
            errorCode = error;
            timestamp = DateTimeUtils.currentTimeMillis();
        }
    }
}
