package com.belbevan.ui.people.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.model.greendao.User;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.people.OtherDevice;
import com.belbevan.ui.people.profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThreadedFilterShadow.class)
public class SearchPeopleActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Runs what the last click posted (ButterKnife re-enables clicks that way), as a device would.
     */
    @After
    public void tearDown() {
        AppHost.settle(50);
    }

    /**
     * The drawer opens People, whose FAB opens the search.
     */
    static SearchPeopleActivity openSearch(String email) {
        Activity diary = AppHost.signIn(email, "secret123");
        diary.findViewById(R.id.section_people).performClick();
        PeopleActivity people = AppHost.next(diary);
        people.findViewById(R.id.fab_button).performClick();
        return AppHost.next(people);
    }

    @Test
    public void threeLettersListTheFoundPeopleAndTheInviteRow() {
        OtherDevice.register("Ann Seeker", "ann.search@example.com");
        OtherDevice found = OtherDevice.register("Bob Quillfeather", "bob.search@example.com");
        SearchPeopleActivity search = openSearch("ann.search@example.com");

        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.people_search_autocomple);
        field.setText("quill");
        AppHost.waitFor(() -> field.getAdapter().getCount() > 1);

        ListAdapter adapter = field.getAdapter();
        assertEquals(2, adapter.getCount());
        ListView list = new ListView(search);
        View row = adapter.getView(0, null, list);
        assertEquals("Bob Quillfeather", ((TextView) row.findViewById(R.id.search_result_top)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.search_result_image)).getDrawable());
        assertEquals(View.VISIBLE, search.findViewById(R.id.people_search_invite_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.people_search_empty_layout).getVisibility());

        row.performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(found.username, ((User) profile.getParcelableExtra("extra_user")).getUsername());

        View invite = adapter.getView(1, null, list);
        assertEquals(search.getString(R.string.invite_title),
                ((TextView) invite.findViewById(R.id.search_result_bottom)).getText().toString());
        invite.performClick();
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void shortQueryIsNotSentAndNoMatchShowsTheEmptyState() {
        OtherDevice.register("Cleo Seeker", "cleo.search@example.com");
        SearchPeopleActivity search = openSearch("cleo.search@example.com");
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.people_search_autocomple);

        field.setText("ze");
        AppHost.settle(300);
        assertEquals(View.GONE, search.findViewById(R.id.people_search_invite_layout).getVisibility());

        field.setText("zzqx");
        AppHost.waitFor(() -> search.findViewById(R.id.people_search_invite_layout).getVisibility() == View.VISIBLE);
        AppHost.waitFor(() -> search.findViewById(R.id.people_search_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, field.getAdapter().getCount());
    }

    @Test
    public void losingTheNetworkDisablesTheSearchAndThePeopleFab() {
        OtherDevice.register("Dan Seeker", "dan.search@example.com");
        Activity diary = AppHost.signIn("dan.search@example.com", "secret123");
        diary.findViewById(R.id.section_people).performClick();
        PeopleActivity people = AppHost.next(diary);
        people.findViewById(R.id.fab_button).performClick();
        SearchPeopleActivity search = AppHost.next(people);
        assertEquals(View.GONE, search.findViewById(R.id.search_no_connectivity_layout).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle(100);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_connectivity_layout).getVisibility());
        assertFalse(search.findViewById(R.id.people_search_autocomple).isEnabled());

        people.findViewById(R.id.fab_button).performClick();
        assertNull(shadowOf(people).getNextStartedActivity());
    }
}
