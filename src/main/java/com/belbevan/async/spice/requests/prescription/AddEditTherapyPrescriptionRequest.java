/*
 * Add/edit variant for therapy prescriptions. It disables the prescription when constructed. After
 * the normal save, it rebuilds the therapy items linked to the prescription.
 */
package com.belbevan.async.spice.requests.prescription;

import com.belbevan.model.greendao.Prescription;
import com.belbevan.utils.TherapyItemUtils;

public class AddEditTherapyPrescriptionRequest extends AddEditPrescriptionRequest {

  AddEditTherapyPrescriptionRequest(final Prescription prescription) {
    super(prescription);
    // Applied to the caller's object, so the item saved and sent is disabled.
    prescription.setEnabled(false);
  }

  @Override
  protected void save() {
    super.save();

    if (getSynchronizableItem() != null) {
      // Old items are deleted before the new ones are inserted, so repeated saves do not
      // accumulate duplicates.
      TherapyItemUtils.deleteAssociatedTherapyItems(getApplication(), getSynchronizableItem());
      TherapyItemUtils.insertTherapyItems(getApplication(), getSynchronizableItem());
    }
  }
}
