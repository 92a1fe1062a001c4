/*
 * Creates a prescription on the server, or updates it when the item is already uploaded. The
 * generic add/edit flow handles local saving and the "medications_updated" event. When the task
 * completes, an alarms-updated broadcast is sent and planned doses are refetched in the foreground
 * with the default window. Instances come from `PrescriptionRequestFactory`, as the constructor is
 * package-private.
 */
package com.belbevan.async.spice.requests.prescription;

import com.belbevan.async.spice.requests.common.AbstractAddEditSynchronizableRequest;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.model.greendao.Prescription;

public class AddEditPrescriptionRequest extends AbstractAddEditSynchronizableRequest<Prescription> {
  private static final String TAG = AddEditPrescriptionRequest.class.getSimpleName();

  AddEditPrescriptionRequest(final Prescription prescription) {
    super(Prescription.class);
    setSynchronizableItem(prescription);
  }

  @Override
  protected Prescription executeNetworkOperation() {
    Prescription prescription;

    // Already-uploaded items go to the update endpoint keyed by their platform id; others are
    // created.
    if (getSynchronizableItem().isUploadedToWS()) {
      prescription = getService().updatePrescriptions(getSynchronizableItem().getPlatformId(), getSynchronizableItem());
    } else {
      prescription = getService().createPrescription(getSynchronizableItem());
    }

    if (prescription != null) {
      // The reply gets the local item's medication before it is returned.
      prescription.setMedication(getSynchronizableItem().getMedication());
    }

    return prescription;
  }

  @Override
  protected String getItemUpdatedEvent() {
    return "medications_updated";
  }

  @Override
  protected void onTaskCompleted() {
    sendBroadcast(getApplication(), "org.mivonex.scheduler.alarmsUpdated", null);

    try {
      // Runs synchronously with the no-arg constructor, so the default 30-day window is refreshed.
      new GetPlannedDosesRequest().runInForeground(getApplication(), getService());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
