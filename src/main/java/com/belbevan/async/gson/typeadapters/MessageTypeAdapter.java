/*
 * Adds message-specific steps to the synchronizable base: an incoming message takes its sender as
 * username, and outgoing JSON drops the read flag, both user ids and id.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.belbevan.model.greendao.Message;

import java.lang.reflect.Type;

public class MessageTypeAdapter extends OASynchronizableTypeAdapter<Message> {

	@Override
	public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		Message parentResult = super.deserialize(json, typeOfT, context);
		//use the sender as the name of the user
		parentResult.setUsername(parentResult.getFrom());
		return parentResult;
	}

	@Override
	public JsonElement serialize(Message src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = (JsonObject) super.serialize(src, typeOfSrc, context);
		json.remove("read");
		json.remove("user_to_id");
		json.remove("user_from_id");
		// Removing id here undoes the platform id the base serializer added, so a message is never
		// sent with an id.
		json.remove("id");
		return json;
	}
}
