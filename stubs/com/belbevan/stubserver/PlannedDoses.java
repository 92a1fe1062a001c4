// Stand-in for the app's REST server (not served here): expands dose prescriptions' ical schedules into the planned doses of GET /api/planned.
package com.belbevan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;

/**
 * The ical the app writes is a DTSTART line ("DTSTART;TZID=Europe/Madrid:20240101T080000") and one
 * RRULE line per time of day. Rules are expanded with ical4j on wall-clock time (UTC stands for the
 * zone's local time, so BYHOUR/BYDAY mean local hours and days) and each result is then placed in
 * the DTSTART zone with java.time; ical4j's time-zone registry is not used, as it would try to
 * download zone updates.
 */
final class PlannedDoses {

    private static final DateTimeFormatter ICAL_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    /** The app's dose matching window (OALogUtils): a log 60 min after to 29 min before a dose takes it. */
    private static final long MATCH_BEFORE_SECONDS = 29 * 60;
    private static final long MATCH_AFTER_SECONDS = 60 * 60;

    private static final class Dose {
        long prescriptionId;
        String medication;
        long seconds;
        Long logId;
    }

    private PlannedDoses() {
    }

    /**
     * Planned doses of the dose prescriptions between fromSeconds and toSeconds (both included),
     * optionally only those of one medication, each marked taken by at most one dose log.
     */
    static JsonArray compute(Collection<JsonObject> prescriptions, Collection<JsonObject> logs,
                             long fromSeconds, long toSeconds, String medication) {
        // Doses just outside the window still compete for the logs, as they would in a wider query.
        final long from = fromSeconds - MATCH_AFTER_SECONDS;
        final long to = toSeconds + MATCH_BEFORE_SECONDS;
        final List<Dose> doses = new ArrayList<>();
        for (JsonObject prescription : prescriptions) {
            final String med = string(prescription, "medication");
            final String ical = string(prescription, "ical");
            if (!"DosePrescription".equals(string(prescription, "type")) || med == null || med.isEmpty()
                    || ical == null || ical.isEmpty()) {
                continue;
            }
            for (long seconds : occurrences(ical, from, to)) {
                final Dose dose = new Dose();
                dose.prescriptionId = prescription.get("id").getAsLong();
                dose.medication = med;
                dose.seconds = seconds;
                doses.add(dose);
            }
        }
        doses.sort(Comparator.comparingLong((Dose d) -> d.seconds).thenComparingLong(d -> d.prescriptionId));
        markTaken(doses, logs);

        final JsonArray result = new JsonArray();
        for (Dose dose : doses) {
            if (dose.seconds < fromSeconds || dose.seconds > toSeconds
                    || (medication != null && !medication.isEmpty() && !medication.equals(dose.medication))) {
                continue;
            }
            final JsonObject json = new JsonObject();
            // Stable per prescription and time, so a re-fetched dose keeps its id.
            json.addProperty("id", (dose.prescriptionId << 32) | (dose.seconds & 0xffffffffL));
            json.addProperty("medication", dose.medication);
            json.addProperty("happened_at", dose.seconds);
            json.addProperty("taken", dose.logId != null);
            json.addProperty("prescribed", true);
            json.add("target_id", dose.logId != null ? new JsonPrimitive(dose.logId) : JsonNull.INSTANCE);
            result.add(json);
        }
        return result;
    }

    /**
     * Each dose log, oldest first, takes the earliest untaken dose of its medication in its window.
     */
    private static void markTaken(List<Dose> doses, Collection<JsonObject> logs) {
        final List<JsonObject> doseLogs = new ArrayList<>();
        for (JsonObject log : logs) {
            if ("DoseLog".equals(string(log, "type")) && string(log, "medication") != null) {
                doseLogs.add(log);
            }
        }
        doseLogs.sort(Comparator.comparingLong(log -> log.get("happened_at").getAsLong()));
        for (JsonObject log : doseLogs) {
            final long at = log.get("happened_at").getAsLong();
            for (Dose dose : doses) {
                if (dose.logId == null && dose.medication.equalsIgnoreCase(string(log, "medication"))
                        && dose.seconds >= at - MATCH_AFTER_SECONDS && dose.seconds <= at + MATCH_BEFORE_SECONDS) {
                    dose.logId = log.get("id").getAsLong();
                    break;
                }
            }
        }
    }

    /**
     * Occurrence times in seconds of every RRULE of the ical from fromSeconds to toSeconds.
     */
    static TreeSet<Long> occurrences(String ical, long fromSeconds, long toSeconds) {
        final TreeSet<Long> result = new TreeSet<>();
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime start = null;
        final List<String> rules = new ArrayList<>();
        for (String line : ical.replace("\r", "").split("\n")) {
            final int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            final String name = line.substring(0, colon).trim();
            final String value = line.substring(colon + 1).trim();
            if (name.startsWith("DTSTART")) {
                final int tzid = name.indexOf("TZID=");
                if (tzid >= 0) {
                    try {
                        zone = ZoneId.of(name.substring(tzid + 5));
                    } catch (Exception e) {
                        // unknown zone: keep the default
                    }
                } else if (value.endsWith("Z")) {
                    zone = ZoneOffset.UTC;
                }
                try {
                    start = LocalDateTime.parse(value.replace("Z", ""), ICAL_TIME);
                } catch (Exception e) {
                    start = null;
                }
            } else if (name.equals("RRULE")) {
                rules.add(value);
            }
        }
        if (start == null || rules.isEmpty()) {
            return result;
        }
        // The rules set hours and minutes only; the seconds DTSTART got from "now" are dropped.
        final DateTime seed = wallClock(start.withSecond(0));
        // A day either side covers any zone offset and DST shift between wall clock and instants.
        final DateTime periodStart = wallClock(LocalDateTime.ofInstant(Instant.ofEpochSecond(fromSeconds), zone).minusDays(1));
        final DateTime periodEnd = wallClock(LocalDateTime.ofInstant(Instant.ofEpochSecond(toSeconds), zone).plusDays(1));
        for (String rule : rules) {
            final DateList dates;
            try {
                dates = new Recur(rule).getDates(seed, periodStart, periodEnd, Value.DATE_TIME);
            } catch (ParseException | IllegalArgumentException e) {
                continue;
            }
            for (Object date : dates) {
                final LocalDateTime wall = LocalDateTime.ofEpochSecond(((Date) date).getTime() / 1000, 0, ZoneOffset.UTC);
                final long seconds = wall.atZone(zone).toEpochSecond();
                if (seconds >= fromSeconds && seconds <= toSeconds) {
                    result.add(seconds);
                }
            }
        }
        return result;
    }

    private static DateTime wallClock(LocalDateTime wall) {
        final DateTime dateTime = new DateTime(wall.toEpochSecond(ZoneOffset.UTC) * 1000);
        dateTime.setUtc(true);
        return dateTime;
    }

    private static String string(JsonObject json, String name) {
        final JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
