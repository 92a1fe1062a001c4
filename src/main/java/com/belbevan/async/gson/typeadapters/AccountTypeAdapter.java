/*
 * Deserializes an Account through the synchronizable base, then, when the JSON has created_at,
 * overwrites happenedAt with that value in milliseconds, replacing the scaled happened_at. For
 * example, created_at 42 gives 42000.
 */
package com.belbevan.async.gson.typeadapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.belbevan.model.greendao.Account;

import java.lang.reflect.Type;

public class AccountTypeAdapter extends OASynchronizableTypeAdapter<Account> {

	@Override
	public Account deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Account account = super.deserialize(json, typeOfT, context);
		JsonObject jsonObject = json.getAsJsonObject();
		if (jsonObject.has("created_at")) {
			account.setHappenedAt(jsonObject.get("created_at").getAsLong() * 1000);
		}
		return account;
	}
}
