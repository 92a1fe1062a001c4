/*
 * Loads, off the main thread, the unanswered pending prescriptions of the subclass's allowed
 * types, timestamped from the start of yesterday up to now, newest first. The query's lazy list is
 * copied into a LinkedList and closed. Entries whose prescription is missing, or has changed type,
 * are then dropped. The list being built is kept in a field guarded by listLock. onStartLoading
 * loads only while that field is null, and onReset clears it so the next start reloads.
 */
package com.belbevan.ui.notification_landing;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PendingPrescriptionDao;
import com.belbevan.model.greendao.Prescription;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public abstract class PendingPrescriptionsLoader extends AsyncTaskLoader<LinkedList<PendingPrescription>> {

    public static final String TAG = PendingPrescriptionsLoader.class.getSimpleName();
    /**
     * Guards mLoaderPendingPrescriptionsList, which is set on the background thread and read or
     * cleared from the start and reset callbacks.
     */
    private final Object listLock = new Object();

    LinkedList<PendingPrescription> mLoaderPendingPrescriptionsList;

    PendingPrescriptionsLoader(Context context) {
        super(context);
    }

    protected abstract Object[] getAllowedTypes();

    @Override
    public LinkedList<PendingPrescription> loadInBackground() {
        // The empty list is published to the field before it is filled. It is the same object that
        // deleteWhenPrescriptionNoLongerPresent edits and that is returned.
        LinkedList<PendingPrescription> loadedList = new LinkedList<PendingPrescription>();
        synchronized (listLock) {
            mLoaderPendingPrescriptionsList = loadedList;
        }

        LazyList<? extends PendingPrescription> pendingPrescriptions = null;
        try {
            pendingPrescriptions = runQuery();
            loadedList.addAll(pendingPrescriptions);
        } finally {
            if (pendingPrescriptions != null) {
                pendingPrescriptions.close();
            }
        }

        if (!loadedList.isEmpty()) {
            deleteWhenPrescriptionNoLongerPresent();
        }

        return loadedList;
    }

    protected void deleteWhenPrescriptionNoLongerPresent() {
        // delete when prescription no longer present
        Iterator<PendingPrescription> iterator;
        // Only the iterator is taken under the lock. Iteration and removal run outside it, on the
        // loader thread.
        synchronized (listLock) {
            if (mLoaderPendingPrescriptionsList == null) {
                return;
            }
            iterator = mLoaderPendingPrescriptionsList.iterator();
        }
        boolean deletedPrescriptionFound = false;
        while (iterator.hasNext()) {
            PendingPrescription pendingPrescription = iterator.next();
            if (!prescriptionExists(pendingPrescription)) {
                iterator.remove();
                deletedPrescriptionFound = true;
            }
        }

        if (deletedPrescriptionFound) {
            // When any entry was removed, the DAO session's cache is cleared, so later reads come
            // from the database instead of cached entities.
            OAGreenDao.getDaoSession(getContext()).clear();
        }
    }

    private boolean prescriptionExists(PendingPrescription pendingPrescription) {
        boolean result = false;
        if (pendingPrescription.getPrescription() != null) {
            Prescription prescription = OAGreenDao.getDaoSession(getContext()).getPrescriptionDao().load(pendingPrescription.getPrescriptionId());
            // An entry is kept only if its relation resolves, its prescription still loads by id,
            // and that prescription's type equals the entry's type. Otherwise it counts as
            // missing.
            if (prescription != null && prescription.getType().equals(pendingPrescription.getType())) {
                result = true;
            }
        }
        return result;
    }

    private LazyList<? extends PendingPrescription> runQuery() {
        // Rows are ordered by timestamp descending, with ties broken by type descending.
        // forCurrentThread ties the built query to the loader's worker thread.
        return createQuery().orderDesc(PendingPrescriptionDao.Properties.Timestamp, PendingPrescriptionDao.Properties.Type).build().forCurrentThread().listLazy();
    }

    protected QueryBuilder<PendingPrescription> createQuery() {
        return OAGreenDao.getDaoSession(this.getContext()).getPendingPrescriptionDao()
                .queryBuilder()
                .where(
                        // for past days
                        PendingPrescriptionDao.Properties.Timestamp.between(DateTime.now().minusDays(1).withTimeAtStartOfDay().getMillis(), DateTimeUtils.currentTimeMillis()),
                        //for corresponding type
                        PendingPrescriptionDao.Properties.Type.in(getAllowedTypes()),
                        // not answered yet
                        PendingPrescriptionDao.Properties.Answered.eq(false));
    }

    @Override
    protected void onStartLoading() {
        // A fresh loader, such as the one each restartLoader call creates, always loads. A loader
        // that already holds a list does not reload on start.
        synchronized (listLock) {
            if (mLoaderPendingPrescriptionsList == null) {
                forceLoad();
            }
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Any running load is cancelled before the list is dropped, so the next start begins a new
        // load.
        onStopLoading();

        synchronized (listLock) {
            mLoaderPendingPrescriptionsList = null;
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }


}
