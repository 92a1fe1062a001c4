/*
 * Extends the editable item with notes, a happened-at time and an update from another object, and
 * defines LOGGABLE_TYPE, the eight log kinds, each tied to a text value. toString returns that
 * text and fromString maps text back to the kind, so the two round-trip.
 */
package com.belbevan.model;

import android.content.Context;

import com.belbevan.R;

public interface ILoggableItem extends IEditableItem {
    enum LOGGABLE_TYPE {
        DOSE_LOG("DoseLog"),
        PAIN_LOG("PainLog"),
        WEIGHT_LOG("WeightLog"),
        EXERCISE_LOG("ExerciseLog"),
        THERAPY_LOG("TherapyLog"),
        AMBIENTAL_LOG("AmbientalLog"),
        MOOD_LOG("MoodLog"),
        BLOOD_PRESSURE_LOG("BloodPressureLog");

        private final String value;

        LOGGABLE_TYPE(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Maps each kind to a string resource and resolves it with the given context. Medication
         * is the starting value, so it would also be the result for any kind the switch does not
         * list.
         */
        public String getTitle(Context context) {
            int stringId = R.string.medication;

            switch (this) {
                case DOSE_LOG:
                    stringId = R.string.medication;
                    break;
                case PAIN_LOG:
                    stringId = R.string.symptom;
                    break;
                case WEIGHT_LOG:
                    stringId = R.string.weight;
                    break;
                case EXERCISE_LOG:
                    stringId = R.string.exercise;
                    break;
                case THERAPY_LOG:
                    stringId = R.string.therapy;
                    break;
                case AMBIENTAL_LOG:
                    stringId = R.string.ambiental;
                    break;
                case MOOD_LOG:
                    stringId = R.string.mood;
                    break;
                case BLOOD_PRESSURE_LOG:
                    stringId = R.string.blood_pressure;
                    break;
            }

            return context.getString(stringId);
        }

        /**
         * Matching ignores case, so "bloodpressurelog" gives BLOOD_PRESSURE_LOG. Null or unmatched
         * text throws IllegalArgumentException rather than returning null.
         */
        public static LOGGABLE_TYPE fromString(String text) {
            if (text != null) {
                for (LOGGABLE_TYPE b : LOGGABLE_TYPE.values()) {
                    if (text.equalsIgnoreCase(b.value)) {
                        return b;
                    }
                }
            }

            throw new IllegalArgumentException("Could not match text");
        }
    }

    String getNotes();

    void setNotes(String notes);

    long getHappenedAt();

    void setHappenedAt(long happenedAt);

    @Override
    void touchTimestamps();

    boolean update(Object uieditableItem);
}
