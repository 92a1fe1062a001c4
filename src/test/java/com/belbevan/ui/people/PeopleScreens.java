package com.belbevan.ui.people;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belbevan.AppHost;
import com.belbevan.R;
import com.belbevan.ui.PeopleActivity;

import org.robolectric.shadows.ShadowDialog;

/**
 * The host's and the user's steps the people tests share.
 */
public final class PeopleScreens {

    private PeopleScreens() {
    }

    /**
     * Signs in and opens People from the drawer.
     */
    public static PeopleActivity signInToPeople(String email) {
        Activity diary = AppHost.signIn(email, "secret123");
        diary.findViewById(R.id.section_people).performClick();
        return AppHost.next(diary);
    }

    /**
     * The confirmation dialog once it shows.
     */
    public static Dialog confirmation() {
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String confirmationText() {
        return ((TextView) confirmation().findViewById(R.id.confirm_add_team_text)).getText().toString();
    }

    /**
     * Answers the confirmation dialog that is showing.
     */
    public static void confirm() {
        confirmation().findViewById(R.id.confirm_add_team_got_it).performClick();
        AppHost.settle(50);
    }

    /**
     * Shows the Team tab of People.
     */
    public static void showTeam(PeopleActivity people) {
        ((ViewPager) people.findViewById(R.id.section_pager)).setCurrentItem(1);
        AppHost.settle(50);
    }
}
