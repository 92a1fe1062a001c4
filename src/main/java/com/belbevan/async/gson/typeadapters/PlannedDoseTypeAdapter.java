/*
 * Parses a PlannedDose with the shared snake_case Gson, bypassing the base deserialize, so only
 * happenedAt is converted to milliseconds and the JSON id is not moved to platformId.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.belbevan.model.greendao.PlannedDose;

import java.lang.reflect.Type;

public class PlannedDoseTypeAdapter implements JsonDeserializer<PlannedDose> {

	@Override
	public PlannedDose deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final PlannedDose newLog = OASynchronizableTypeAdapter.GSON.fromJson(json, typeOfT);
		newLog.setHappenedAt(newLog.getHappenedAt() * 1000);
		return newLog;
	}

}
