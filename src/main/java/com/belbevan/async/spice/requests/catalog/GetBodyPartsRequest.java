/*
 * Fetches the body part list from the service when a network is available and replaces the whole
 * local body part table with it.
 */
package com.belbevan.async.spice.requests.catalog;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.BodyPartDao;

import java.util.List;

public class GetBodyPartsRequest extends BaseCatalogRequest<List> {
    public GetBodyPartsRequest() {
        super(List.class);
    }

    @Override
    public List<BodyPart> loadDataFromNetwork() throws Exception {
        List<BodyPart> bodyParts = null;
        if(isNetworkAvailable()) {
            bodyParts = getService().getBodyParts();
            final BodyPartDao bodyPartDao = OAGreenDao.getDaoSession(getApplication()).getBodyPartDao();
            // Only a non-null reply replaces the table, so a null reply keeps the old rows; null
            // is returned then, as it is offline.
            if (bodyParts != null) {
                bodyPartDao.deleteAll();
                bodyPartDao.insertInTx(bodyParts);
            }
        }
        return bodyParts;
    }
}
