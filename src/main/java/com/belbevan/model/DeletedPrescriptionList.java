/*
 * Keeps deleted prescription entries in insertion order, duplicates included; the getter returns
 * the live list, so callers can change it.
 */
package com.belbevan.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DeletedPrescriptionList {

    private final List<CharSequence> prescriptionList;

    public DeletedPrescriptionList() {
        prescriptionList = new ArrayList<>();
    }

    public void addDeletedPrescription(CharSequence prescription) {
        prescriptionList.add(prescription);
    }

    public List<CharSequence> getDeletedPrescriptionList() {
        return prescriptionList;
    }
}
