/*
 * Deletes a prescription through the generic synchronizable delete flow. It cancels the
 * prescription's alarm first. The server is called only for prescriptions that have a platform id.
 * When the task completes, it broadcasts alarm cancel and update actions and refetches planned
 * doses with the default window, printing and swallowing any error.
 */
package com.belbevan.async.spice.requests.prescription;

import com.belbevan.async.alarms.BaseAlarmIntentService;
import com.belbevan.async.spice.requests.common.AbstractDeleteSynchronizableRequest;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.model.greendao.Prescription;

public class DeletePrescriptionRequest extends AbstractDeleteSynchronizableRequest<Prescription> {

  private Prescription mPrescription;

  public DeletePrescriptionRequest(final Prescription prescription) {
    super(Prescription.class);
    mPrescription = prescription;
  }

  @Override
  protected Prescription runInBackground() throws Exception {
    // The alarm goes before the row, whose local id a new prescription may take.
    BaseAlarmIntentService.cancelAlarm(getApplication(), mPrescription);
    return super.runInBackground();
  }

  @Override
  protected String getItemDeletedEvent() {
    return "event_prescription_deleted";
  }

  @Override
  protected Prescription exectuteNetworkOperation() {
    // A null platform id means the server never had it: no call is made and null is returned.
    return mPrescription.getPlatformId() != null ? getService().deletePrescription(mPrescription.getPlatformId()) : null;
  }

  @Override
  protected Prescription getSynchronizableItem() {
    return mPrescription;
  }

  @Override
  protected void onTaskCompleted() {
    // The cancel-all broadcast is sent before alarms-updated.
    sendBroadcast(getApplication(), "org.mivonex.ostheoarthritis.alarms.cancelAll");
    sendBroadcast(getApplication(), "org.mivonex.scheduler.alarmsUpdated");

    try {
      // The refetch deletes and reinserts planned doses in the default window, removing this
      // prescription's doses once the server has dropped them.
      new GetPlannedDosesRequest().runInForeground(getApplication(), getService());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
