/*
 * Prescription adapter on top of the synchronizable base. Incoming JSON gets therapy items parsed,
 * enabled switched on for certain-days and times-a-day reminders, and its ical field applied
 * through PrescriptionICalParser. Outgoing, the reminder is folded into an ical string, local
 * scheduling keys are stripped, and amount and units are rewritten.
 */
package com.belbevan.async.gson.typeadapters;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.reminder.PrescriptionICalParser;
import com.belbevan.utils.TherapyItemUtils;

import java.lang.reflect.Type;

public class PrescriptionTypeAdapter<T extends Prescription> extends OASynchronizableTypeAdapter<T> {

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		T parentResult = super.deserialize(json, typeOfT, context);
		if (parentResult.isTherapyType()) {
			// Therapy items are read from the raw JSON, not from the parsed object.
			TherapyItemUtils.parseTherapyItems(GSON, json, parentResult);
		}
		fillSchedulingFromParameters(parentResult);
		PrescriptionICalParser.fillPrescription(parentResult, json.getAsJsonObject().get("ical"));

		return parentResult;
	}

	protected void fillSchedulingFromParameters(T parentResult) {
		// This only ever switches enabled on; a reminder of any other kind keeps its parsed value.
		if (parentResult.getReminder().isCertainDays() || parentResult.getReminder().isXTimesADay()) {
			parentResult.setEnabled(true);
		}
	}

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		// This mutates src, so after serialize returns, its reminder is null and its ical holds
		// the rule text or an empty string.
		filterReminder(src);
		if (src.isTherapyType()) {
			TherapyItemUtils.prepareTherapyItemsForSerialization(src);
		}
		JsonObject json = (JsonObject) super.serialize(src, typeOfSrc, context);
		//filter out local information before send to platform
		json.remove("minutes");
		json.remove("hours");
		json.remove("next_run_at");
		json.remove("next_time");
		json.remove("schedule");
		json.remove("interval");
		// This removes the happened_at that the base serializer just wrote, so prescriptions are
		// sent without it.
		json.remove("happened_at");
		json.remove("enabled");
		json.remove("event_ids");
		json.remove("dosage");
		json.remove("m_is_later");
		json.remove("api_units");
		json.remove("active_days_of_week");
		json.remove("starting_timestamp");

		// Therapy prescriptions send no amount; others send the human dose, plus units only when a
		// medication is named.
		if (src.isTherapyPrescription()) {
			json.remove("amount");
		} else {
			json.addProperty("amount", src.getHumanDose());
			if (!TextUtils.isEmpty(src.getMedication())) {
				json.addProperty("units", src.getApiUnits());
			}
		}
		return json;
	}

	protected void filterReminder(T src) {
		if (src.getReminder() != null) {
			if (shouldAddReminderData(src)) {
				fillRRule(src);
			} else {
				src.setIcal("");
			}
			// With the reminder null, Gson leaves it out of the tree, since Gson does not
			// serialize nulls by default.
			src.setReminder(null);
		}
	}

	protected void fillRRule(T src) {
		src.setIcal(src.getRRulesAsCharSequence().toString());
	}

	protected boolean shouldAddReminderData(T src) {
		// Rule text is sent only for certain-days or periodic reminders; any other reminder gets
		// an empty ical.
		return src.getReminder().isCertainDays() || src.getReminder().isPeriodic();
	}
}
