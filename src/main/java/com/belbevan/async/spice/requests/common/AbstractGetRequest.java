/*
 * Pulls a list of items from the server and merges it into the local table for the given entity
 * class. Each incoming item is matched to a local row by remote id, passed with that row to
 * inferItemToInsert, and kept with upload status 5 unless that returns null. Rows with status 5,
 * or with status 0 and flagged deleted, are then removed, and the kept items are inserted with
 * persisted ones first. An update event is posted on EventBus before each normal return.
 */
package com.belbevan.async.spice.requests.common;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.db.OAGreenDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractGetRequest<T extends OASynchronizable> extends BaseLoggedInRetrofitRequest<List> {
    private static final String TAG = AbstractGetRequest.class.getSimpleName();

    /**
     * Entity class whose DAO getDao looks up from the session.
     */
    Class<T> myclazz;

    //persisted items are ordered before non-persisted ones
    private static final Comparator<OASynchronizable> mIdComparator = new Comparator<OASynchronizable>() {
        @Override
        public int compare(OASynchronizable lhs, OASynchronizable rhs) {
            // Items whose persisted state matches compare equal, and Collections.sort is stable,
            // so [new A, persisted B, new C] becomes [B, A, C].
            return lhs.isPersisted() && rhs.isPersisted() || !lhs.isPersisted() && !rhs.isPersisted() ? 0 : lhs.isPersisted() ? -1 : 1;
        }
    };

    protected AbstractGetRequest(Class<T> clazz) {
        super(List.class);
        myclazz = clazz;
    }

    @Override
    protected List<T> runInBackground() throws Exception {

        if (isNetworkAvailable()) {
            final List<T> listFromServer = executeNetworkOperation();
            final ArrayList<T> logsToInsert = new ArrayList<>();
            if (listFromServer != null) {
                for (T incomingLog : listFromServer) {
                    // The lookup runs before the delete below, so existing rows are still present
                    // to match against.
                    final T existingLog = getDao().queryBuilder().where(getUniqueRemoteIdProperty().eq(extractUniqueRemoteIdProperty(incomingLog))).build().forCurrentThread().unique();
                    incomingLog = inferItemToInsert(incomingLog, existingLog);
                    if (incomingLog != null) {
                        incomingLog.setUploadStatus(5);
                        logsToInsert.add(incomingLog);
                    }
                }
                // Runs for any non-null reply, even an empty one, so an empty list still clears
                // every row the delete query matches.
                deleteSynchronizedAndUnsynchronizedDeletedItems(getDao());

                if (!logsToInsert.isEmpty()) {
                    return insertItemsAndNotify(logsToInsert);
                }
            }
        }
        // Reached offline, on a null reply, or when nothing is left to insert; the result is then
        // null.
        notifyItemUpdated();
        return null;
    }

    protected List<T> insertItemsAndNotify(final List<T> logsToInsert) {
        if (logsToInsert != null) {
            Collections.sort(logsToInsert, mIdComparator);
            getDao().insertOrReplaceInTx(logsToInsert);
        }
        notifyItemUpdated();
        return logsToInsert;
    }

    protected abstract Object extractUniqueRemoteIdProperty(T item);

    protected void notifyItemUpdated() {
        EventBus.getDefault().post(getItemUpdatedEvent());
    }

    protected abstract List<T> executeNetworkOperation();

    protected abstract String getItemUpdatedEvent();

    protected abstract Property getIsDeletedLocallyProperty();

    protected abstract Property getUniqueRemoteIdProperty();

    protected abstract Property getUploadStatusProperty();

    protected void deleteSynchronizedAndUnsynchronizedDeletedItems(final AbstractDao dao) {
        final QueryBuilder queryBuilder = dao.queryBuilder();
        // Subclasses can narrow this set through addDeleteConditions before it runs.
        queryBuilder.whereOr(getUploadStatusProperty().eq(5), queryBuilder.and(getUploadStatusProperty().eq(0), getIsDeletedLocallyProperty().eq(true)));
        addDeleteConditions(queryBuilder);
        queryBuilder.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    protected void addDeleteConditions(QueryBuilder queryBuilder) {

    }

    private AbstractDao<T, ?> getDao() {
        return (AbstractDao<T, ?>) OAGreenDao.getDaoSession(getApplication()).getDao(myclazz);
    }
}
