/*
 * Downloads all prescriptions and merges them into the local table through the generic get flow.
 * Platform id is the remote key. After the base insert, therapy items of the inserted
 * prescriptions are reset through their PrescriptionId link. Each update notification also sends
 * the alarms-updated broadcast.
 */
package com.belbevan.async.spice.requests.prescription;

import com.belbevan.async.spice.requests.common.AbstractGetRequest;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.greendao.TherapyItemDao;
import com.belbevan.utils.TherapyItemUtils;

import de.greenrobot.dao.Property;

import java.util.List;

public class GetPrescriptionsRequest extends AbstractGetRequest<Prescription> {

  private static final String TAG = GetPrescriptionsRequest.class.getSimpleName();

  public GetPrescriptionsRequest() {
    super(Prescription.class);
  }

  @Override
  protected List<Prescription> insertItemsAndNotify(final List<Prescription> logsToInsert) {
    // The base insert runs first so the prescriptions exist before their therapy items are
    // rebuilt.
    super.insertItemsAndNotify(logsToInsert);

    // A null list skips the reset but is still returned as null.
    if (logsToInsert != null) {
      TherapyItemUtils.resetTherapyItems(getApplication(), logsToInsert, TherapyItemDao.Properties.PrescriptionId);
    }

    return logsToInsert;
  }

  @Override
  protected String getItemUpdatedEvent() {
    return "medications_updated";
  }

  @Override
  protected Property getUploadStatusProperty() {
    return PrescriptionDao.Properties.UploadStatus;
  }

  @Override
  protected Property getIsDeletedLocallyProperty() {
    return PrescriptionDao.Properties.IsDeletedLocally;
  }

  @Override
  protected List<Prescription> executeNetworkOperation() {
    return getService().getPrescriptions();
  }

  @Override
  protected void notifyItemUpdated() {
    super.notifyItemUpdated();
    // Sent after the base notification, so alarm listeners run once per update.
    sendBroadcast(getApplication(), "org.mivonex.scheduler.alarmsUpdated");
  }

  @Override
  protected Property getUniqueRemoteIdProperty() {
    return PrescriptionDao.Properties.PlatformId;
  }

  @Override
  protected Long extractUniqueRemoteIdProperty(Prescription incomingLog) {
    return incomingLog.getPlatformId();
  }

}
