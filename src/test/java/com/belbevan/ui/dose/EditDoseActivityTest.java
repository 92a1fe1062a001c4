/*
 * Exercises the dose editor against synced prescriptions. The first test seeds two dose
 * prescriptions due today and fires the ibuprofen alarm through the host, so that a pending
 * prescription exists. It then logs a dose from the diary's action and checks the upload and the
 * taken flags on the planned dose and the pending prescription. Finally it deletes that log, and
 * then a log that was never uploaded, and checks what is taken back. The second test checks that a
 * medication picked in the editor opened from the today box is the one uploaded. The private
 * helpers read single rows from the local database for the waits.
 */
package com.belbevan.ui.dose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.async.alarms.AlarmBroadcastReceiver;
import com.belbevan.async.alarms.AlarmIntentService;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.belbevan.ui.notification_landing.SingleTaskDosePendingPrescriptionsActivity;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class EditDoseActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void doneStoresUploadsAndMarksTheDoseTaken() {
        DiaryHost.awayFromMidnight();
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.dose@example.com");
        // Seconds and millis are zeroed so that due and later equal the HappenedAt values that
        // plannedDose matches exactly.
        DateTime now = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
        // due is clamped to today's midnight. At 00:05, ten minutes back would be 23:55 the day
        // before, so due becomes 00:00.
        DateTime due = now.minusMinutes(10).isBefore(now.withTimeAtStartOfDay()) ? now.withTimeAtStartOfDay() : now.minusMinutes(10);
        // later is kept on today. At 23:45, thirty minutes on would be 00:15 tomorrow, so later
        // becomes 23:59.
        DateTime later = now.plusMinutes(30).getDayOfMonth() != now.getDayOfMonth() ? now.withTime(23, 59, 0, 0) : now.plusMinutes(30);
        me.post("api/prescriptions", DiaryHost.dosePrescription("Ibuprofen 400mg Tablet", due));
        me.post("api/prescriptions", DiaryHost.dosePrescription("Paracetamol 1g Tablet", later));
        // Sign-in returns once the sync has stored at least one planned dose.
        DiaryActivity diary = AppHost.signInAndSync("ann.dose@example.com", "secret123", () -> PlanHost.db().getPlannedDoseDao().count() > 0);
        // greenDAO's unique() returns null when nothing matches and throws when more than one
        // prescription has this medication.
        Prescription ibuprofen = PlanHost.db().getPrescriptionDao().queryBuilder()
                .where(PrescriptionDao.Properties.Medication.eq("Ibuprofen 400mg Tablet")).unique();

        // The host runs the app's alarm programming and then fires the ibuprofen alarm of today.
        assertEquals(1, HostServices.broadcast(new Intent("org.mivonex.scheduler.alarmsUpdated")));
        HostServices.runNext(AlarmIntentService.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // At least three alarms must be scheduled before the ibuprofen one is searched for.
        AppHost.waitFor(() -> alarms.getScheduledAlarms().size() >= 3);
        // Each scheduled alarm's saved intent is checked for the ibuprofen prescription id, and
        // only that intent is handed to the receiver, as the alarm manager would do on firing.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getLongExtra("extra_health_reminder_id", -1) == ibuprofen.getId()) {
                new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
            }
        }
        // A second service run follows the delivered alarm, and the wait after it expects exactly
        // one pending prescription.
        HostServices.runNext(AlarmIntentService.class);
        AppHost.waitFor(() -> PlanHost.db().getPendingPrescriptionDao().count() == 1);
        // The alarm also starts the full-screen dose card, which the host leaves unopened here.
        AppHost.waitFor(() -> {
            // getNextStartedActivity consumes one started intent per call, so the polling skips
            // past other intents until the dose card's intent appears.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && SingleTaskDosePendingPrescriptionsActivity.class.getName()
                    .equals(started.getComponent().getClassName());
        });

        DiaryHost.tap(diary, R.id.action_log_dose);
        EditDoseActivity editor = AppHost.next(diary);
        AppHost.waitLoaded(editor);
        TextView sentence = (TextView) editor.findViewById(R.id.form_main_text);
        // The editor opens with Paracetamol, its name cut short to fit the sentence, and one
        // tablet. Each linked part is tapped and a value picked to change it.
        assertEquals("I took 1 tablet of Paracetamol 1g... today", sentence.getText().toString());
        DiaryHost.tapLink(sentence, "Paracetamol 1g...");
        DiaryHost.pick("Ibuprofen");
        DiaryHost.tapLink(sentence, "1 tablet");
        DiaryHost.pick("2 tablets");
        assertEquals("I took 2 tablets of Ibuprofen today", sentence.getText().toString());
        DiaryHost.tap(editor, R.id.form_later_done);

        // The wait also needs the upload's platform id back on the local log. It checks that only
        // the ibuprofen dose due earlier is marked taken, not the later paracetamol dose.
        AppHost.waitFor(() -> me.logs().size() == 1 && dose().getPlatformId() != null
                && plannedDose(due).getTaken() && pending().getTaken() && !plannedDose(later).getTaken());
        JsonObject uploaded = me.logs().get(0).getAsJsonObject();
        assertEquals("DoseLog", uploaded.get("type").getAsString());
        assertEquals("Ibuprofen 400mg Tablet", uploaded.get("medication").getAsString());
        // The amount is uploaded as the string 2, the number of tablets picked.
        assertEquals("2", uploaded.get("amount").getAsString());
        assertTrue(pending().getAnswered());

        // Opened again from the diary, Delete takes it back everywhere.
        Intent open = new Intent(diary, EditDoseActivity.class).putExtra("extra_editable_id", dose().getId());
        // A fresh editor opened with the log's editable id edits that log, so Delete removes it.
        EditDoseActivity again = Robolectric.buildActivity(EditDoseActivity.class, open).setup().get();
        DiaryHost.tap(again, R.id.form_delete);
        // Deleting must undo every mark: the log is gone from the server, and both the planned
        // dose and the pending prescription are untaken.
        AppHost.waitFor(() -> me.logs().size() == 0 && !plannedDose(due).getTaken()
                && !pending().getTaken());

        // Deleting another ibuprofen log of today leaves the untaken dose untaken.
        OALog other = new OALog();
        // This log goes straight into the local table, so it has no platform id and was never
        // uploaded.
        other.setType(OALog.LOGGABLE_TYPE.DOSE_LOG);
        other.setMedication("Ibuprofen 400mg Tablet");
        other.setAmount("1");
        other.setHappenedAt(due.getMillis());
        PlanHost.db().getOALogDao().insert(other);
        open = new Intent(diary, EditDoseActivity.class).putExtra("extra_editable_id", other.getId());
        DiaryHost.tap(Robolectric.buildActivity(EditDoseActivity.class, open).setup().get(), R.id.form_delete);
        AppHost.waitFor(() -> PlanHost.db().getOALogDao().count() == 0);
        // settle gives any work that follows the delete time to run, so the check below is not
        // made too early.
        AppHost.settle(500);
        assertFalse(pending().getTaken());
    }

    @Test
    public void medicationPickedFromTheTodayBoxIsKept() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.dose.today@example.com");
        me.post("api/prescriptions", DiaryHost.dosePrescription("Ibuprofen 400mg Tablet"));
        me.post("api/prescriptions", DiaryHost.dosePrescription("Paracetamol 1g Tablet"));
        DiaryActivity diary = AppHost.signInAndSync("ann.dose.today@example.com", "secret123",
                () -> PlanHost.db().getPrescriptionDao().count() == 2);

        // The today box's left part opens the editor with Ibuprofen preselected.
        DiaryHost.tap(diary.findViewById(R.id.today_dose_box).findViewById(R.id.today_box_left_container));
        EditDoseActivity editor = AppHost.next(diary);
        AppHost.waitLoaded(editor);
        TextView sentence = (TextView) editor.findViewById(R.id.form_main_text);
        DiaryHost.tapLink(sentence, "Ibuprofen");
        DiaryHost.pick("Paracetamol 1g...");
        // This sentence has no trailing today, unlike the one in the editor opened from the diary
        // action.
        assertEquals("I took 1 tablet of Paracetamol 1g...", sentence.getText().toString());
        DiaryHost.tap(editor, R.id.form_later_done);
        AppHost.waitFor(() -> me.logs().size() == 1);
        // The picker shows a shortened name, but the upload carries the full medication name.
        assertEquals("Paracetamol 1g Tablet", me.logs().get(0).getAsJsonObject().get("medication").getAsString());
    }

    private static OALog dose() {
        // Each helper calls clear() before its query, and waitFor calls these helpers repeatedly,
        // so every poll reads again.
        PlanHost.db().clear();
        return PlanHost.db().getOALogDao().queryBuilder().where(OALogDao.Properties.Type.eq("DoseLog")).unique();
    }

    private static PendingPrescription pending() {
        PlanHost.db().clear();
        // get(0) throws IndexOutOfBoundsException when no pending prescription is stored, so this
        // is only used after the wait for one.
        return PlanHost.db().getPendingPrescriptionDao().loadAll().get(0);
    }

    private static PlannedDose plannedDose(DateTime at) {
        PlanHost.db().clear();
        // HappenedAt is matched by exact millis, which is why due and later were built with zeroed
        // seconds.
        return PlanHost.db().getPlannedDoseDao().queryBuilder()
                .where(PlannedDoseDao.Properties.HappenedAt.eq(at.getMillis())).unique();
    }
}
