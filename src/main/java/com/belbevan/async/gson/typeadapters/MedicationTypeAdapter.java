/*
 * Turns platform JSON into a Medication with a snake_case Gson, normalizes the drug and short
 * names to an initial capital, and builds the full display name from name, dosage and form.
 */
package com.belbevan.async.gson.typeadapters;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.belbevan.model.greendao.Medication;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

public class MedicationTypeAdapter implements JsonDeserializer<Medication> {
	final static Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	@Override
	public Medication deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		final Medication medication = GSON.fromJson(json, typeOfT);
		// Lower-casing before capitalize makes ASPIRIN and aspirin both become Aspirin.
		medication.setDrugname(StringUtils.capitalize(medication.getDrugname().toLowerCase()));
		medication.setShortname(StringUtils.capitalize(medication.getShortname().toLowerCase()));
		// Empty or null dosage and form are skipped: Aspirin with 500 mg and tablet gives Aspirin
		// 500 mg tablet, while Aspirin alone stays Aspirin.
		String fullname = medication.getDrugname();
		if (!TextUtils.isEmpty(medication.getDosage())) {
			 fullname += " " + medication.getDosage();
		}
		if (!TextUtils.isEmpty(medication.getForm())) {
			fullname += " " + medication.getForm();
		}
		medication.setFullname(fullname);
		return medication;
	}
}
