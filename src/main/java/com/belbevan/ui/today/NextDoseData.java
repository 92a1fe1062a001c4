/*
 * Holds a prescription id and a timestamp, and builds an Intent that opens EditDoseActivity for
 * the next dose.
 */
package com.belbevan.ui.today;

import android.content.Context;
import android.content.Intent;

import com.belbevan.ui.dose.EditDoseActivity;

public class NextDoseData {
    Long prescriptionId;
    Long timestamp;
    public NextDoseData(Long prescriptionId, Long timestamp) {
        this.prescriptionId = prescriptionId;
        this.timestamp = timestamp;
    }

    public Intent createIntentForNextDose(Context context) {
        Intent nextDoseIntent = new Intent(context, EditDoseActivity.class);
        // Only prescriptionId goes into the intent, under the key extra_reminder_id. Both boolean
        // extras below are set to true on every intent.
        nextDoseIntent.putExtra("extra_reminder_id", prescriptionId);

        nextDoseIntent.putExtra("extra_hide_later", true);
        nextDoseIntent.putExtra("origin_next_dose", true);
        return nextDoseIntent;
    }
}
