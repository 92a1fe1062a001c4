/*
 * Holds the one item a synchronizing request works on and stores or removes it through the shared
 * greenDAO session.
 */
package com.belbevan.async.spice.requests.common;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.db.OAGreenDao;

public abstract class AbstractSynchronizableRequest<T extends OASynchronizable> extends BaseLoggedInRetrofitRequest<T> {
    private T mSynchronizableItem;

    protected void setSynchronizableItem(T item) {
        this.mSynchronizableItem = item;
    }
    protected T getSynchronizableItem() {
        return this.mSynchronizableItem;
    }

    public AbstractSynchronizableRequest(Class<T> clazz) {
        super(clazz);
    }

    protected void save() {
        OAGreenDao.getDaoSession(getApplication()).insertOrReplace(getSynchronizableItem());
    }
    protected void delete() {
        // The flags are set on the in-memory object before its row is removed, so code still
        // holding it, such as the value runInBackground returns, sees it as deleted with status 5.
        getSynchronizableItem().setIsDeletedLocally(true);
        getSynchronizableItem().setUploadStatus(5);
        OAGreenDao.getDaoSession(getApplication()).delete(getSynchronizableItem());
    }
}
