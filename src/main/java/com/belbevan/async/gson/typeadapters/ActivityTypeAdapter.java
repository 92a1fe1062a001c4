/*
 * Parses an Activity with the snake_case Gson of OASynchronizableTypeAdapter but bypasses its
 * deserialize method, so the JSON id is not moved to platformId and only timestamp is scaled.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.belbevan.model.greendao.Activity;

import java.lang.reflect.Type;

public class ActivityTypeAdapter implements JsonDeserializer<Activity> {

	@Override
	public Activity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Activity activity = OASynchronizableTypeAdapter.GSON.fromJson(json, typeOfT);
		//activity timestamp arrives in seconds, convert it to milliseconds
		activity.setTimestamp(activity.getTimestamp() * 1000);
		return activity;
	}

}
