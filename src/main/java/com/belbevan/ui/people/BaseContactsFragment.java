/*
 * Base tab for showing contacts. It inflates a shared layout, embeds a ContactListFragment under a
 * fixed tag, and pushes a new contact list to that child whenever a database reload or a network
 * request delivers one. Subclasses supply the database query and the two empty-state texts.
 * Visibility follows the current list: a non-empty list hides both the progress bar and the empty
 * layout, and an empty list shows the empty layout and hides the progress bar. After the first
 * event arrives, later network successes no longer replace the list.
 */
package com.belbevan.ui.people;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.greendao.Contact;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactsFragment extends BaseSectionFragment implements RequestListener<List> {
    private static final String TAG = BaseContactsFragment.class.getSimpleName();
    /**
     * Becomes true on the first onEventMainThread call of any name. From then on, onRequestSuccess
     * stops overwriting the list.
     */
    private boolean mRequestCompleted;
    @Bind(R.id.contact_empty_layout) LinearLayout mEmptyLayout;
    @Bind(R.id.team_loading) ProgressBar mProgressBar;
    @Bind(R.id.contact_empty_top) TextView mContactEmptyTop;
    @Bind(R.id.contact_empty_add) TextView mContactEmptyBottom;
    /**
     * Replaced with a new list on each load rather than mutated. It starts empty, so the child
     * fragment is created with an empty list.
     */
    private ArrayList<Contact> mContactList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_my_team);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fillList(savedInstanceState);
        // Sets the empty-state texts from the subclass's string resource ids.
        fillEmptyLayout();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Reloaded each time the tab shows, so database changes made while it was hidden appear.
        loadContactsFromDB();
    }

    private void fillEmptyLayout() {
        mContactEmptyTop.setText(getEmptyTopText());
        mContactEmptyBottom.setText(getEmptyBottomText());
    }

    protected void fillList(Bundle savedInstanceState) {
        // After recreation the child fragment manager restores the tagged child itself, so adding
        // it again would create a second list fragment.
        if (savedInstanceState == null) {
            // The tag here must match the one used in findContactListFragment.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.my_team_list_holder, ContactListFragment.newInstance(mContactList), "team_fragment_ta")
                    .commit();
        }
    }

    abstract protected List<Contact> fetchContactList();
    abstract protected int getEmptyTopText();
    abstract protected int getEmptyBottomText();

    private void loadContactsFromDB() {
        // Runs on the calling thread each time the tab becomes visible or a matching event
        // arrives.
        mContactList = new ArrayList<Contact>(fetchContactList());

        onNewContactList();
    }

    protected void onNewContactList(){
        // The child fragment manager and the bound views are used only while the fragment is
        // attached.
        if(isAdded()) {
            ContactListFragment contactListFragment = findContactListFragment();
            if (contactListFragment != null) {
                contactListFragment.setContactList(mContactList);
            }

            if (!mContactList.isEmpty()) {
                hideProgressBar();
                hideEmptyLayout();
            }
            else {
                // The progress bar is hidden here too, through showEmptyLayoutIfNecessary.
                showEmptyLayoutIfNecessary();
            }
        }
    }

    private void hideProgressBar() {
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * @param spiceException thrown exception
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A failure shows the empty layout only if no contacts are loaded yet, so an existing list
        // stays visible.
        showEmptyLayoutIfNecessary();
    }

    /**
     * @param o result of request
     */
    @Override
    public void onRequestSuccess(List o) {
        if(isAdded()) {
            // A null or empty response does not clear a list that is already shown. The empty
            // layout appears only if the current list is also empty.
            if (o != null && !o.isEmpty()) {
                if (!mRequestCompleted) {
                    mContactList = new ArrayList<Contact>(o);
                    onNewContactList();
                }
            } else {
                showEmptyLayoutIfNecessary();
            }
        }
        else {
            // The view fields may be null when the fragment is detached, which is why both view
            // helpers check for null.
            showEmptyLayoutIfNecessary();
        }
    }

    /* Reloads the contacts when followers or contacts were updated */
    public void onEventMainThread(String eventName) {
        // Set before the name check, so even an unrelated event stops later network results from
        // replacing the list.
        mRequestCompleted = true;
        if(eventName.equals("followers_updated_event")
            || eventName.equals("event_contact_updated")) {
            if (isAdded()) {
                loadContactsFromDB();
            }
        }
    }

    private void showEmptyLayoutIfNecessary(){
        if (mContactList == null || mContactList.isEmpty()) {
            if(mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            hideProgressBar();
        }
    }

    private void hideEmptyLayout(){
        if(mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private ContactListFragment findContactListFragment() {
        // Returns null if the child has not been added yet. onNewContactList then skips pushing
        // the list.
        return ((ContactListFragment)getChildFragmentManager()
                .findFragmentByTag("team_fragment_ta"));
    }

}
