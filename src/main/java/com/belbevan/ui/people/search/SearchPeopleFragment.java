/*
 * Runs a live people search in an autocomplete field and opens either a chosen user's profile or
 * an invite flow. The field's filter sends each query of three or more characters as a
 * SearchRequest, blocks its worker thread until the reply, and hands the users to publishResults,
 * which stores them in mUserList on the main thread. The adapter builds its rows straight from
 * mUserList plus one trailing invite row, and the row click listener maps a tapped position back
 * to a user or the invite. Network changes enable or disable the field, and two EventBus handlers
 * can close the host activity.
 */
package com.belbevan.ui.people.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.belbevan.R;
import com.belbevan.async.spice.requests.people.SearchRequest;
import com.belbevan.model.greendao.User;
import com.belbevan.ui.common.fragments.base.BaseConnectivityFragment;
import com.belbevan.ui.common.views.SearchAutocompleteTextView;
import com.belbevan.ui.people.profile.ConfirmActionFragment;
import com.belbevan.ui.people.profile.ProfileActivity;
import com.belbevan.utils.GoogleUtils;
import com.belbevan.utils.ToastUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.PicassoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class SearchPeopleFragment extends BaseConnectivityFragment implements GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = SearchPeopleFragment.class.getSimpleName();

    @Bind(R.id.people_search_autocomple)
    SearchAutocompleteTextView mSearchAutocomplete;

    @Bind(R.id.search_no_connectivity_layout)
    View mNoConnectivityLayout;

    @Bind(R.id.people_search_progress)
    ProgressBar mSearchInProgressView;

    @Bind(R.id.people_search_empty_layout)
    View mEmptySearch;

    @Bind(R.id.people_search_invite_layout)
    View mInviteLayout;

    PeopleSearchAdapter mPeopleSearchAdapter;

    /**
     * Latest search results, shared by the filter, the adapter and the click handlers; null until
     * a search completes or saved state restores it. Indexes 0 to size-1 are users and index size
     * is the invite row.
     */
    private ArrayList<User> mUserList;

    /**
     * Kept as each row view's tag; positionInLayout is rewritten on every getView because rows are
     * recycled, and the row click listener reads it to know which row was tapped.
     */
    private static class AccountHolder {
        TextView name;
        TextView role;
        ImageView avatar;
        int positionInLayout;
    }

    public static Fragment newInstance() {
        SearchPeopleFragment searchPeopleFragment = new SearchPeopleFragment();
        return searchPeopleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_search_people);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareDropdownResize();
        mSearchAutocomplete.enableDynamicDropdownHeight(getView(), getView());
    }

    public void prepareDropdownResize() {
        // Tapping the field re-evaluates whether the empty-search layout should show, based on
        // whatever mUserList holds at that moment.
        mSearchAutocomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                determineEmptyLayout();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSearchAutocomplete.showMagnifyingGlass();
        mPeopleSearchAdapter = new PeopleSearchAdapter(getActivity());
        mSearchAutocomplete.setAdapter(mPeopleSearchAdapter);
        // Only saved state is read here, since newInstance sets no arguments on the fragment.
        readArguments(savedInstanceState);
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_user_result_list")) {
            mUserList = savedInstanceState.getParcelableArrayList("extra_user_result_list");
            showInviteLayout();
        }
    }

    private void showInviteLayout() {
        mInviteLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPeopleSearchAdapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty or null list is not saved, so after recreation an earlier empty result leaves
        // mUserList null and readArguments finds no key.
        if (mUserList != null && !mUserList.isEmpty()) {
            outState.putParcelableArrayList("extra_user_result_list", mUserList);
        }
    }

    /**
     * The position comes from a row tag and is below mUserList.size(), because the row at the list
     * size is routed to onInviteClicked instead.
     */
    void onUserSelected(int position) {
        Intent i = new Intent(getActivity(), ProfileActivity.class);
        i.putExtra("extra_user", mUserList.get(position));
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume so a network change made while the screen was hidden is
        // reflected.
        determineConnectivityLayout();
    }

    @Override
    protected void onNetworkStateChanged() {
        determineConnectivityLayout();
    }

    protected void determineConnectivityLayout() {
        mNoConnectivityLayout.setVisibility(isNetworkAvailable() ? View.GONE : View.VISIBLE);
        mSearchAutocomplete.setEnabled(isNetworkAvailable());
        // Offline the field is disabled and the keyboard is not raised.
        if (isNetworkAvailable()) {
            showKeyboard();
        }

    }

    private void showKeyboard() {
        // Posted 50 ms later on the field's queue; the guard skips the work if the field reference
        // has been cleared or the fragment is no longer added by the time it runs.
        mSearchAutocomplete.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearchAutocomplete != null && isAdded()) {
                    mSearchAutocomplete.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchAutocomplete, InputMethodManager.SHOW_IMPLICIT);
                }
            }

        }, 50);
    }

    void onInviteClicked() {
        logAnalyticsEvent("Invite clicked", "Action");
        // Without Play Services nothing happens; if no activity can handle the invite intent, an
        // error toast is shown instead of the exception propagating.
        if (GoogleUtils.isPlayServicesAvailable(getActivity())) {
            Intent intent = GoogleUtils.getInviteIntent(getActivity());
            try {
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showMessage(getActivity(), R.string.something_went_wrong, ToastUtils.ToastStyle.ALERT);
            }
        }
    }

    /**
     * Required by the OnConnectionFailedListener interface; the empty body leaves connection
     * failures without any reaction.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }



    /**
     * Feeds the dropdown from mUserList rather than ArrayAdapter's own storage, which is never
     * filled; getCount, getItem and getView all read the outer list.
     */
    private class PeopleSearchAdapter extends ArrayAdapter<User> implements Filterable {

        private final LayoutInflater mInflater;
        /**
         * Set after the first inflated row so the parent list is styled only once per adapter.
         */
        private boolean mAttributesSet;

        View.OnClickListener searchOnItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with 3 users: rows 0 to 2 open profiles, and row 3, equal to the list
                // size, starts the invite.
                int position = ((AccountHolder) v.getTag()).positionInLayout;
                if (position == mUserList.size()) {
                    onInviteClicked();
                } else {
                    onUserSelected(position);
                }
            }
        };

        private final Filter mSearchFilter = new Filter() {

            private CharSequence mTypedText;

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Empty queries and those of one or two characters return a bare FilterResults
                // with null values and count 0, so publishResults keeps mUserList as it was and
                // invalidates the dropdown.
                if (!TextUtils.isEmpty(constraint) && constraint.length() > 2) {

                    // Blocks this filter thread until the search request finishes
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Filled by the listener; stays empty when the search fails or has no list.
                    final ArrayList<User> found = new ArrayList<User>();

                    EventBus.getDefault().post(new SearchRequest.SearchStart());

                    // performFiltering runs on the filter's worker thread, so view changes are
                    // posted to the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSearchAutocomplete.hideIcons();
                            mSearchInProgressView.setVisibility(View.VISIBLE);
                        }

                    });

                    // The request sends the field's current text, not the constraint passed to
                    // this method.
                    getSpiceManager().execute(new SearchRequest(mSearchAutocomplete.getText().toString()),
                            new RequestListener<SearchRequest.SearchResult>() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    Log.d(TAG, "onRequestFailure: ");
                                    requestCompleted();
                                }

                                @Override
                                public void onRequestSuccess(SearchRequest.SearchResult searchResult) {
                                    Log.d(TAG, "onRequestSuccess: ");
                                    // On failure or a null list, found stays empty, so no earlier
                                    // results are published again.
                                    if (searchResult.succeeded && searchResult.accountList != null) {
                                        found.addAll(searchResult.accountList);
                                    }
                                    requestCompleted();
                                }

                                // Both the failure and success paths end here, so the latch is
                                // released whatever the outcome and the waiting filter thread
                                // resumes; resetting the spinner and showing the invite layout are
                                // posted to the main thread.
                                protected void requestCompleted() {
                                    Log.d(TAG, "requestCompleted: ");
                                    latch.countDown();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSearchInProgressView.setVisibility(View.GONE);
                                            mSearchAutocomplete.enableDelete();
                                            showInviteLayout();
                                        }

                                    });
                                }
                            });

                    // If the wait is interrupted, the stack trace is printed and the filter goes
                    // on with whatever found holds at that moment, possibly nothing.
                    try {
                        Log.d(TAG, "performFiltering: before await");
                        latch.await();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    Log.d(TAG, "performFiltering: after await user list is null " + (mUserList == null ? false : true));
                    filterResults.values = found;
                    // One extra for the invite row: 4 users give count 5. An empty list still
                    // gives a count of 1.
                    filterResults.count = found.size() + 1;
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Stored so convertResultToString can return the query exactly as typed.
                mTypedText = constraint;

                // mUserList is replaced here, on the main thread, right before the notification.
                // getCount and getView read mUserList directly.
                if (results != null && results.values != null) {
                    mUserList = (ArrayList<User>) results.values;
                    determineEmptyLayout();
                }
                // A completed search carries found.size() + 1, which is at least 1, so it takes
                // the change-notification branch; only short or empty queries, with count 0,
                // invalidate the dropdown.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return mTypedText;
            }
        };

        public PeopleSearchAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One extra row at the end for the invite entry
            int listSize = mUserList != null ? mUserList.size() : 0;
            return ++listSize;
        }

        @Override
        public User getItem(int index) {
            // The trailing invite row has no User, so its index returns null.
            return index == mUserList.size() ? null : mUserList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountHolder holder;
            User account;

            if (convertView == null) {
                // Styling the parent list only needs to happen with the first newly inflated row.
                styleParentListView(parent);
                convertView = mInflater.inflate(R.layout.item_search_people, parent, false);
                holder = new AccountHolder();
                holder.name = (TextView) convertView.findViewById(R.id.search_result_top);
                holder.role = (TextView) convertView.findViewById(R.id.search_result_bottom);
                holder.avatar = (ImageView) convertView.findViewById(R.id.search_result_image);
                // On touch-down the soft keyboard is hidden; returning false leaves the event
                // unconsumed so the row's click listener still fires.
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(mSearchAutocomplete.getWindowToken(), 0);
                        }
                        return false;
                    }

                });
                convertView.setTag(holder);
                convertView.setOnClickListener(searchOnItemClickListener);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }

            // Set on every bind, since a recycled row may last have shown another position.
            holder.positionInLayout = position;

            // A row whose index equals the list size is the trailing invite row.
            if (position == mUserList.size()) {
                styleInviteLayout(holder);
            } else {
                // Name visibility and role height are reset here because a recycled view may last
                // have been styled as the invite row, which hides the name and stretches the role
                // line.
                holder.name.setVisibility(View.VISIBLE);
                account = mUserList.get(position);
                holder.name.setText(account.getName());
                holder.role.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.role.setText(account.getHumanFunction(getActivity()));
                PicassoUtils.fitRoundAvatarThumb(getContext(), account.getThumbUrl(getContext()), holder.avatar);
            }

            return convertView;
        }

        /**
         * Turns a row into the invite entry: the name line is hidden and the role line fills the
         * row with the invite title beside the add icon.
         */
        public void styleInviteLayout(AccountHolder holder) {
            holder.name.setVisibility(View.GONE);
            holder.role.setText(R.string.invite_title);
            holder.role.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.avatar.setImageResource(R.drawable.ic_search_add);
        }

        private void styleParentListView(ViewGroup parent) {
            // Turning off scrollbar fading keeps the dropdown's scrollbar visible rather than
            // letting it fade out.
            if (!mAttributesSet) {
                parent.setScrollbarFadingEnabled(false);

                mAttributesSet = true;
            }
        }

        @Override
        public Filter getFilter() {
            return mSearchFilter;
        }
    }

    public void determineEmptyLayout() {
        // The empty layout shows while mUserList is null or empty and hides once a search has
        // returned users; the invite layout is shown in every case.
        mEmptySearch.setVisibility(mUserList != null && !mUserList.isEmpty() ? View.GONE : View.VISIBLE);
        showInviteLayout();
    }

    /**
     * EventBus calls this on the main thread for ConfirmActionResult events; only a confirmed
     * action closes the host activity.
     */
    public void onEventMainThread(ConfirmActionFragment.ConfirmActionResult confirmResult) {
        if (confirmResult.confirmed) {
            finishActivity();
        }
    }

    /**
     * Social actions that need no confirmation close the host activity at once; for those that do,
     * this handler does nothing and closing depends on a confirmed ConfirmActionResult.
     */
    public void onEventMainThread(ProfileActivity.SOCIAL_ACTIONS action) {
        if (!action.needsConfirmation()) {
            finishActivity();
        }
    }

    protected void finishActivity() {
        getActivity().finish();
    }

}
