/*
 * Builds a Therapy from platform JSON, joining the keywords array into one comma-separated string
 * and taking the platform id from ref_number rather than id.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.belbevan.model.greendao.Therapy;

import java.lang.reflect.Type;

public class TherapyTypeAdapter implements JsonDeserializer<Therapy> {

	@Override
	public Therapy deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Keywords are removed from the caller's JSON object before parsing, so Gson never sees
		// the array.
		final String keywords = extractKeywordsAsStringAndRemoveFromJson(json);
		Therapy newTherapy = OASynchronizableTypeAdapter.GSON.fromJson(json, typeOfT);
		newTherapy.setKeywords(keywords);
		newTherapy.setPlatformId(json.getAsJsonObject().get("ref_number").getAsLong());
		return newTherapy;
	}

	private String extractKeywordsAsStringAndRemoveFromJson(JsonElement json) {
		JsonArray keywordsJsonArray = json.getAsJsonObject().remove("keywords").getAsJsonArray();
		String keywordsAsString = "";
		if (keywordsJsonArray.size() > 0) {
			for (int i = 0; i < keywordsJsonArray.size(); i++) {
				// Double quotes inside each keyword are stripped before joining.
				keywordsAsString += keywordsJsonArray.get(i).getAsString().replace("\"", "") + ",";
			}
			// Drops the trailing comma, so keywords pain and sleep give pain,sleep; an empty array
			// gives an empty string.
			keywordsAsString = keywordsAsString.substring(0, keywordsAsString.length() - 1);
		}
		return keywordsAsString;
	}
}
