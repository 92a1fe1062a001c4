/*
 * Checks the Team tab of People against the follow relations set up on the server. Accepted
 * members are listed first and pending requests after them. A relation in which the patient is
 * only in someone else's team is not listed. Tapping a row opens that contact's profile. The
 * second test syncs while another tab is showing and checks that the team list still fills once
 * the Team tab is shown.
 */
package com.belbevan.ui.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import com.belbevan.ui.people.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTeamFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }


    @Test
    public void teamListsMyTeamFromTheSyncedContactsAndOpensTheirProfile() {
        OtherDevice patient = OtherDevice.register("Tess Team", "tess.team@example.com");
        OtherDevice member = OtherDevice.registerProfessional("Zoe Member", "zoe.team@example.com", "Clinic");
        OtherDevice asking = OtherDevice.registerProfessional("Abe Asking", "abe.team@example.com", "Clinic");
        OtherDevice hisTeam = OtherDevice.registerProfessional("Hal Other", "hal.team@example.com", "Clinic");
        // Following in both directions makes this professional an accepted member.
        member.put("api/followeds/" + patient.username);
        patient.put("api/followers/" + member.username);
        // Following in one direction only leaves this professional as a pending request.
        asking.put("api/followeds/" + patient.username);
        // The patient is in Hal's team, Hal not in the patient's.
        hisTeam.put("api/followers/" + patient.username);
        patient.put("api/followeds/" + hisTeam.username);

        PeopleActivity people = PeopleScreens.signInToPeople("tess.team@example.com");
        PeopleScreens.showTeam(people);
        HostServices.runNext(SynchronizationService.class);
        // The relation set up last is used as the signal that the sync has stored the contacts.
        AppHost.waitFor(() -> OAGreenDao.getDaoSession(RuntimeEnvironment.getApplication()).getContactDao()
                .load(hisTeam.username) != null);
        AppHost.settle(100);

        ListView list = (ListView) people.findViewById(android.R.id.list);
        // Two rows are expected: the relation in which only the patient is in the other's team
        // does not appear.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        // Accepted members first, then pending requests.
        assertEquals("Zoe Member", ((Contact) list.getAdapter().getItem(0)).getName());
        assertEquals("Abe Asking", ((Contact) list.getAdapter().getItem(1)).getName());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zoe Member", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        // The empty-state layout hides once the list has rows.
        assertEquals(View.GONE, people.findViewById(R.id.contact_empty_layout).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile receives the whole Contact as a parcelable extra, so the username of the
        // tapped member is checked on it.
        assertEquals(member.username, ((Contact) profile.getParcelableExtra("extra_user")).getUsername());
    }

    @Test
    public void teamSyncedWhileTheMessagesTabShowsIsListedWhenTheTeamTabShows() {
        OtherDevice patient = OtherDevice.register("Tia Tabs", "tia.tabs@example.com");
        OtherDevice asking = OtherDevice.registerProfessional("Ada Asking", "ada.tabs@example.com", "Clinic");
        asking.put("api/followeds/" + patient.username);

        PeopleActivity people = PeopleScreens.signInToPeople("tia.tabs@example.com");
        // The sync runs while the first tab, not Team, is showing.
        HostServices.runNext(SynchronizationService.class);
        AppHost.waitFor(() -> OAGreenDao.getDaoSession(RuntimeEnvironment.getApplication()).getContactDao()
                .load(asking.username) != null);
        PeopleScreens.showTeam(people);

        ListView list = (ListView) people.findViewById(android.R.id.list);
        // The Team tab must list the contact synced earlier.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, people.findViewById(R.id.contact_empty_layout).getVisibility());
    }
}
