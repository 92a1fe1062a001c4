/*
 * Fetches therapies newer than the newest stored therapy's timestamp when online, and replaces the
 * local therapy table with any non-null reply. A 304 reply, or being offline, returns null and
 * leaves the table as it is.
 */
package com.belbevan.async.spice.requests.catalog;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Therapy;
import com.belbevan.model.greendao.TherapyDao;

import java.util.List;

import retrofit.RetrofitError;

public class GetTherapiesRequest extends BaseCatalogRequest<List> {
    public GetTherapiesRequest() {
        super(List.class);
    }

    @Override
    public List<Therapy> loadDataFromNetwork() throws Exception {
        try {
            if (isNetworkAvailable()) {
                // The timestamp is read before the table is replaced, so it reflects the rows from
                // the previous sync.
                final List<Therapy> therapies = getService().getTherapies(loadMostRecentTherapyTimestampInSeconds());
                final TherapyDao therapyDao = OAGreenDao.getDaoSession(getApplication()).getTherapyDao();
                if (therapies != null) {
                    therapyDao.deleteAll();
                    therapyDao.insertInTx(therapies);
                }
                return therapies;
            }
        } catch (RetrofitError re) {
            if (re.getResponse() == null || !is304NotModifiedResponse(re)) {
                throw re;
            }
        }
        return null;
    }

    private long loadMostRecentTherapyTimestampInSeconds() {
        // Sorts by timestamp descending and takes one row; an empty table gives 0.
        Therapy mostRecentTherapy = OAGreenDao.getDaoSession(getApplication()).getTherapyDao().queryBuilder().orderDesc(TherapyDao.Properties.Timestamp).limit(1).build().forCurrentThread().unique();
        return mostRecentTherapy != null ? mostRecentTherapy.getTimestamp() : 0;
    }
}
