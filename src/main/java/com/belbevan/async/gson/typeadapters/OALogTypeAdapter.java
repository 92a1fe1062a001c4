/*
 * Converts OALog entries to and from the platform on top of the synchronizable base, adjusting
 * fields by log kind. Pain amounts are stored locally at one tenth of the platform value, therapy
 * items go through TherapyItemUtils, and ambient logs with a location are sent as pressure
 * readings with coordinates.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.belbevan.model.greendao.OALog;
import com.belbevan.utils.TherapyItemUtils;

import java.lang.reflect.Type;

public class OALogTypeAdapter extends OASynchronizableTypeAdapter<OALog> {

	@Override
	public JsonObject serialize(OALog src, Type typeOfSrc, JsonSerializationContext context) {
		if (src.isTherapyType()) {
			// Runs before the object becomes a JSON tree, so whatever it prepares on src is part
			// of the output.
			TherapyItemUtils.prepareTherapyItemsForSerialization(src);
		}
		JsonObject json = (JsonObject) super.serialize(src, typeOfSrc, context);
		//filter out local information before send to platform
		if (src.isAmbientalLog() && src.hasLocation()) {
			json.remove("amount");
			json.addProperty("tag", "pressure");
			json.addProperty("latitude", src.getLatitude());
			json.addProperty("longitude", src.getLongitude());
		}
		else if (src.isPainLog() && src.getAmountAsDouble() != null) {
			// intValue truncates first, so a local amount of 7.9 is sent as the string 70.
			json.addProperty("amount", String.valueOf(convertOutputProgress(src.getAmountAsDouble().intValue())));
		} else if (src.isTherapyLog()) {
			json.remove("tag");
		}
		return json;
	}

	@Override
	public OALog deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final OALog log = super.deserialize(json, typeOfT, context);
		if (log.isPainLog() && log.getAmountAsDouble() != null) {
			// This reverses the output scaling with integer division, so a platform amount of 75
			// is stored as 7.
			log.setAmount(String.valueOf(convertInputProgress(log.getAmountAsDouble().intValue())));
		} else if (log.isTherapyLog()) {
			TherapyItemUtils.parseTherapyItems(GSON, json, log);
		}
		return log;

	}

	private static int convertOutputProgress(Integer progress) {
		return progress == null ? 0 : progress * 10;
	}

	private static int convertInputProgress(Integer progress) {
		return progress == null ? 0 : progress / 10;
	}

}
