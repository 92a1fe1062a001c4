/*
 * Picks the add/edit request type for a prescription: the therapy subclass for therapy
 * prescriptions, the plain one otherwise.
 */
package com.belbevan.async.spice.requests.prescription;

import com.belbevan.model.greendao.Prescription;

public abstract class PrescriptionRequestFactory {

  /**
   * Abstract with a private constructor, so only the static method is usable.
   */
  private PrescriptionRequestFactory() { }

  public static AddEditPrescriptionRequest createAddEditRequest(final Prescription prescription) {
      return prescription.isTherapyPrescription() ? new AddEditTherapyPrescriptionRequest(prescription) : new AddEditPrescriptionRequest(prescription);
  }

}
