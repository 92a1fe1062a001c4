/*
 * Base Gson adapter for entities synchronized with the platform, which uses second timestamps and
 * its own ids while the app stores milliseconds and a separate local id. Deserializing moves the
 * JSON id into platformId, clears the local id and multiplies the three timestamps by 1000.
 * Serializing divides them by 1000 and sends either id or created_at. Subclasses call super and
 * then adjust the object or the tree.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belbevan.model.OASynchronizable;

import java.lang.reflect.Type;

public class OASynchronizableTypeAdapter<T extends OASynchronizable> implements JsonDeserializer<T>, JsonSerializer<T> {
	/**
	 * LOWER_CASE_WITH_UNDERSCORES maps fields such as happenedAt to happened_at; several other
	 * adapters in this package reuse this instance.
	 */
	final static Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		T newLog = GSON.fromJson(json, typeOfT);
		if (jsonObject.has("id")) {
			final long platformId = jsonObject.get("id").getAsLong();
			newLog.setPlatformId(platformId);
		}
		// The local id is always null after this, whatever the JSON held.
		newLog.setId(null);
		//Save timestamps multiplied by 1000
		// createdAt is read first: where it aliases happenedAt (users) it must not be scaled twice.
		final long createdAt = newLog.getCreatedAt();
		newLog.setTimestamp(newLog.getTimestamp() * 1000);
		newLog.setHappenedAt(newLog.getHappenedAt() * 1000);
		newLog.setCreatedAt(createdAt * 1000);

		return newLog;
	}

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		src.clearNonSynchronizableFields();
		JsonObject json = (JsonObject) GSON.toJsonTree(src, typeOfSrc);

		json.remove("is_deleted_locally");
		json.remove("upload_status");

		//change timestamps
		if (src.getPlatformId() != null) {
			// An entity the platform already knows is sent with its platform id and no created_at;
			// a new entity is sent without id but with created_at.
			json.addProperty("id", src.getPlatformId());
			json.remove("created_at");
		} else {
			json.remove("id");
			json.addProperty("created_at", src.getCreatedAt() / 1000);
		}
		json.remove("platform_id");
		// Integer division drops the milliseconds, so 90500 becomes 90.
		json.addProperty("timestamp", src.getTimestamp() / 1000);
		json.addProperty("happened_at", src.getHappenedAt() / 1000);

		return json;
	}

}
