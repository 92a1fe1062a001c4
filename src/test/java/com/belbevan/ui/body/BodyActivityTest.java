/*
 * Tests the body pain screen. Each body part tapped gets a pain level from the plus button, and
 * saving sends one PainLog per part to the server. With from_proxy_activity set and nothing
 * entered, the save button offers doing well and sends nothing. After a screen recreation with an
 * already-synced log, saving without changes also sends nothing. Each test signs a registered user
 * in and syncs first, and it waits for the screen to load after every creation.
 */
package com.belbevan.ui.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.OtherDevice;
import com.belbevan.PlanHost;
import com.belbevan.R;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.DiaryHost;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BodyActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void saveStoresOnePainLogPerPart() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.body@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.body@example.com", "secret123", () -> true);
        DiaryHost.tap(diary, R.id.action_symptom);
        BodyActivity body = AppHost.next(diary);
        AppHost.waitLoaded(body);

        // Tapping a part opens its pain scale, whose label names that part.
        DiaryHost.tap(body, R.id.left_knee);
        assertEquals("Left knee", ((TextView) body.findViewById(R.id.pain_scale_bodypart)).getText().toString());
        // Six presses must yield an amount of "60" and three presses "30", so each press counts as
        // 10 here.
        press(body, R.id.painreport_pain_scale_plus, 6);
        DiaryHost.tap(body, R.id.pain_scale_done);
        // The thumb is reached by tapping the hand first.
        DiaryHost.tap(body, R.id.left_hand);
        DiaryHost.tap(body, R.id.left_thumb);
        press(body, R.id.painreport_pain_scale_plus, 3);
        DiaryHost.tap(body, R.id.pain_scale_done);
        DiaryHost.tap(body, R.id.body_save_button);

        AppHost.waitFor(() -> me.logs().size() == 2);
        // Logs are keyed by body part, so their upload order does not matter.
        Map<String, String> pains = new HashMap<>();
        for (JsonElement log : me.logs()) {
            assertEquals("PainLog", log.getAsJsonObject().get("type").getAsString());
            pains.put(log.getAsJsonObject().get("body").getAsString(), log.getAsJsonObject().get("amount").getAsString());
        }
        assertEquals("60", pains.get("left_knee"));
        assertEquals("30", pains.get("left_thumb"));
        // The screen must close after saving.
        assertTrue(body.isFinishing());
    }

    @Test
    public void fromAReminderWithNothingEnteredOffersDoingWell() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.body.well@example.com");
        DiaryActivity diary = AppHost.signInAndSync("ann.body.well@example.com", "secret123", () -> true);
        // Started directly with the reminder extra rather than from the diary's action.
        BodyActivity body = Robolectric.buildActivity(BodyActivity.class,
                new Intent(diary, BodyActivity.class).putExtra("from_proxy_activity", true)).setup().get();
        AppHost.waitLoaded(body);
        Button save = (Button) body.findViewById(R.id.body_save_button);
        assertEquals("I am doing well", save.getText().toString());
        DiaryHost.tap(save);
        assertTrue(body.isFinishing());
        // Nothing is uploaded when the user reports doing well.
        assertEquals(0, me.logs().size());
    }

    @Test
    public void saveAfterTurningTheScreenWithoutChangesSendsNothing() {
        OtherDevice me = OtherDevice.register("Ann Lee", "ann.body.turn@example.com");
        // A pain log from ten minutes ago is posted and synced in first; the wait holds until it
        // is stored locally.
        me.post("api/logs", DiaryHost.log("PainLog", "60", DateTime.now().minusMinutes(10), "\"body\":\"left_knee\""));
        DiaryActivity diary = AppHost.signInAndSync("ann.body.turn@example.com", "secret123",
                () -> PlanHost.db().getOALogDao().count() == 1);
        ActivityController<BodyActivity> controller = Robolectric.buildActivity(BodyActivity.class,
                new Intent(diary, BodyActivity.class)).setup();
        AppHost.waitLoaded(controller.get());
        // Recreation stands in for a configuration change, and the screen must load again before
        // saving.
        controller.recreate();
        AppHost.waitLoaded(controller.get());
        DiaryHost.tap(controller.get(), R.id.body_save_button);
        assertTrue(controller.get().isFinishing());
        // Gives any upload a second to run; a server count still at one means nothing new was
        // sent.
        AppHost.settle(1000);
        assertEquals(1, me.logs().size());
    }

    /**
     * Taps the button the given number of times, letting the main looper run after each tap.
     */
    private static void press(BodyActivity body, int button, int times) {
        for (int i = 0; i < times; i++) {
            DiaryHost.tap(body, button);
        }
    }
}
