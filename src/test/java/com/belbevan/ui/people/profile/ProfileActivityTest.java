/*
 * Checks the team actions on a profile, each confirmed in a dialog before the server relation
 * changes. A professional found through search is offered the team. Once that professional accepts
 * and a sync runs, the member is listed and can be removed. Team requests are accepted or rejected
 * from the requester's profile. Cancelling the dialog must leave the relation as it was. Each test
 * reads the patient's status toward the other account from the server, and reads the stored
 * Contact where local state matters.
 */
package com.belbevan.ui.people.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.HostServices;
import com.belbevan.OtherDevice;
import com.belbevan.R;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Contact;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.people.PeopleScreens;
import com.belbevan.ui.people.search.SearchPeopleActivity;
import com.belbevan.ui.people.search.ThreadedFilterShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ThreadedFilterShadow is registered for the autocomplete search used in the first test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThreadedFilterShadow.class)
public class ProfileActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }


    /**
     * Loads the synced Contact by username; greenDAO returns null until the sync has stored it.
     */
    private static Contact stored(OtherDevice other) {
        return OAGreenDao.getDaoSession(RuntimeEnvironment.getApplication()).getContactDao().load(other.username);
    }

    /**
     * Opens a profile by username alone and waits for the progress bar to hide before the test
     * touches the buttons.
     */
    private static ProfileActivity openProfile(String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("extra_username", username);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        AppHost.waitFor(() -> profile.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        AppHost.settle(50);
        return profile;
    }

    @Test
    public void offerAProfessionalMyTeamThenRemoveThemFromIt() {
        OtherDevice patient = OtherDevice.register("Pat Offer", "pat.offer@example.com");
        OtherDevice doctor = OtherDevice.registerProfessional("Olga Offerman", "olga.offer@example.com", "Knee Clinic");
        PeopleActivity people = PeopleScreens.signInToPeople("pat.offer@example.com");
        people.findViewById(R.id.fab_button).performClick();
        SearchPeopleActivity search = AppHost.next(people);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.people_search_autocomple);
        // The lowercase query still finds the professional by surname.
        field.setText("offerman");
        // The test waits for more than one row before it taps row 0.
        AppHost.waitFor(() -> field.getAdapter().getCount() > 1);
        field.getAdapter().getView(0, null, new ListView(search)).performClick();

        ProfileActivity profile = AppHost.next(search);
        AppHost.waitFor(() -> profile.findViewById(R.id.profile_team_invite) != null);
        profile.findViewById(R.id.profile_team_invite).performClick();
        PeopleScreens.confirm();
        // After the invite is confirmed, the server records the relation as offered.
        AppHost.waitFor(() -> "offered".equals(patient.statusOf(doctor)));
        assertTrue(profile.isFinishing());

        // People opens again on the Team tab; the pro accepts on their device and the app syncs.
        PeopleActivity team = AppHost.next(profile);
        // People reopens on tab index 1, the Team tab.
        assertEquals(1, ((android.support.v4.view.ViewPager) team.findViewById(R.id.section_pager)).getCurrentItem());
        // The professional accepts from their own account, which a sync must bring to this device.
        doctor.put("api/followeds/" + patient.username);
        HostServices.runNext(SynchronizationService.class);
        AppHost.waitFor(() -> stored(doctor) != null && stored(doctor).isInMyTeam());
        AppHost.settle(100);
        ListView list = (ListView) team.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Olga Offerman", ((Contact) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        ProfileActivity member = AppHost.next(team);
        AppHost.waitFor(() -> member.findViewById(R.id.profile_team_remove) != null);
        member.findViewById(R.id.profile_team_remove).performClick();
        // The dialog shows the remove text, not the invite text.
        assertEquals(member.getString(R.string.confirm_remove_doctor), PeopleScreens.confirmationText());
        PeopleScreens.confirm();
        // An empty status at the server means the relation is gone.
        AppHost.waitFor(() -> "".equals(patient.statusOf(doctor)));
        assertTrue(member.isFinishing());

        // The removed professional leaves the team list.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, team.findViewById(R.id.contact_empty_layout).getVisibility());
        // The stored contact's status is cleared as well.
        assertEquals("", stored(doctor).getMystatus());
    }

    @Test
    public void acceptOneRequestAndRejectAnother() {
        OtherDevice patient = OtherDevice.register("Rita Request", "rita.request@example.com");
        OtherDevice accepted = OtherDevice.registerProfessional("Alan Asker", "alan.request@example.com", "Clinic");
        OtherDevice rejected = OtherDevice.registerProfessional("Rob Asker", "rob.request@example.com", "Clinic");
        accepted.put("api/followeds/" + patient.username);
        rejected.put("api/followeds/" + patient.username);
        PeopleScreens.signInToPeople("rita.request@example.com");
        HostServices.runNext(SynchronizationService.class);
        // Only the second request is waited for before the profiles are opened.
        AppHost.waitFor(() -> stored(rejected) != null && stored(rejected).wantsToBecomeMyTeam());

        ProfileActivity profile = openProfile(accepted.username);
        assertEquals(profile.getString(R.string.team_request_received, "Alan Asker"),
                ((TextView) profile.findViewById(R.id.team_request_text)).getText().toString());
        // The right-hand request button accepts.
        profile.findViewById(R.id.team_request_right).performClick();
        assertEquals(profile.getString(R.string.confirm_accept_doctor), PeopleScreens.confirmationText());
        PeopleScreens.confirm();
        AppHost.waitFor(() -> "accepted".equals(patient.statusOf(accepted)));
        // The professional's account also sees the patient's status as accepted.
        assertEquals("accepted", accepted.get("api/followeds/" + patient.username).getAsJsonObject()
                .get("theirstatus").getAsString());

        ProfileActivity other = openProfile(rejected.username);
        // The left-hand request button rejects, which leaves no relation on either side.
        other.findViewById(R.id.team_request_left).performClick();
        PeopleScreens.confirm();
        AppHost.waitFor(() -> "".equals(patient.statusOf(rejected)));
        assertEquals("", rejected.get("api/followeds/" + patient.username).getAsJsonObject()
                .get("theirstatus").getAsString());
    }

    @Test
    public void cancelledConfirmationSendsNothing() {
        OtherDevice patient = OtherDevice.register("Cora Cancel", "cora.cancel@example.com");
        OtherDevice doctor = OtherDevice.registerProfessional("Carl Cancel", "carl.cancel@example.com", "Clinic");
        PeopleScreens.signInToPeople("cora.cancel@example.com");
        ProfileActivity profile = openProfile(doctor.username);
        profile.findViewById(R.id.profile_team_invite).performClick();
        // Cancel is tapped in place of the confirm button.
        PeopleScreens.confirmation().findViewById(R.id.confirm_add_team_cancel).performClick();
        AppHost.settle(300);
        assertFalse(profile.isFinishing());
        // The profile stays open and the server status stays empty.
        assertEquals("", patient.statusOf(doctor));
    }
}
