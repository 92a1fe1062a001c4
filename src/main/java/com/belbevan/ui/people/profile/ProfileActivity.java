/*
 * Shows another person's profile with an avatar fragment and an actions fragment chosen from the
 * relationship flags on a Contact, and runs the social actions picked there. The person comes from
 * saved state or intent extras, either as a parcelled BaseUser or as a username looked up in the
 * local database. On start, for anyone other than the signed-in user, it queries the RoboSpice
 * cache and uses a 50 ms timeout to fall back to a network GetContactRequest. It also loads the
 * Contact through a greenDAO async session, and each of these paths ends in onRequestCompleted.
 * Actions that need confirmation go through ConfirmActionFragment first. The others are sent as an
 * ActionsRequest, after which the activity finishes, except SEND_MESSAGE, which opens a
 * conversation instead.
 */
package com.belbevan.ui.people.profile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.BaseRetrofitRequest;
import com.belbevan.async.spice.requests.people.ActionsRequest;
import com.belbevan.async.spice.requests.people.GetContactRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.User;
import com.belbevan.model.user.BaseUser;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.common.BaseHomeAsUpActivity;
import com.belbevan.ui.people.message.ConversationActivity;
import com.belbevan.ui.people.profile.action_fragments.InHisTeamPatientFragment;
import com.belbevan.ui.people.profile.action_fragments.InMyTeamFragment;
import com.belbevan.ui.people.profile.action_fragments.NoTeamFragment;
import com.belbevan.ui.people.profile.action_fragments.ProTeamFragment;
import com.belbevan.ui.people.profile.action_fragments.ProTeamRequestReceivedFragment;
import com.belbevan.ui.people.profile.action_fragments.ProTeamRequestSentFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import dagger.Lazy;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;

import java.net.HttpURLConnection;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

import retrofit.RetrofitError;

public class ProfileActivity extends BaseHomeAsUpActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Its Long value is passed as the cache expiry argument to both getFromCache and execute.
     */
    @Inject
    Lazy<Long> mProfileExpiringCache;

    @Bind(R.id.progressbar)
    ProgressBar mActionsProgressBar;

    /**
     * May hold a User, a Contact or null. Only a Contact counts as loaded data, and only a Contact
     * is handed to the actions fragment factory.
     */
    private BaseUser mUser;
    private Handler mHandler;

    /**
     * Username from the extras, used by getUsername only while mUser is null.
     */
    private String mUsername;

    /**
     * Shared by the cache lookup, the network request and the timeout runnable, so all three
     * funnel into the same success and failure handling.
     */
    private RequestListener<Contact> mGetContactRequestListener = new RequestListener<Contact>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Only an HTTP 404 wrapped in a RetrofitError shows a toast and closes the screen. Any
            // other failure just hides the progress bar.
            if (spiceException != null && spiceException.getCause() instanceof RetrofitError) {
                RetrofitError re = (RetrofitError) spiceException.getCause();
                if (re.getResponse() != null && re.getResponse().getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                    // Posted to the main looper so the toast and finish run on the UI thread,
                    // whatever thread delivered the failure.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            }
            // Once the bar is hidden, onRequestCompleted no longer adds an actions fragment,
            // because it requires the bar to be visible.
            hideProgressBar();
        }

        @Override
        public void onRequestSuccess(Contact contact) {
            // Null means a cache miss or the 50 ms timeout. The pending timeout is removed so it
            // cannot fire again, and a network request is started.
            if (contact == null) {
                cancelCacheTimeout();
                startGetContactRequest();
            } else {
                // A Contact from the cache or the network replaces mUser without a timestamp
                // check.
                mUser = contact;
                onRequestCompleted();
            }
        }
    };

    /**
     * Fires 50 ms after loadContactData and acts like an empty cache result, so the network
     * request starts even if the cache has not answered.
     */
    private Runnable mCacheTimedOutRunnable = new Runnable() {
        @Override
        public void run() {
            mGetContactRequestListener.onRequestSuccess(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Injectator) getApplication()).inject(this);

        setContentView(R.layout.activity_profile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getToolbar().setElevation(0);
        }
        // Created on the thread running onCreate and used to schedule the cache timeout.
        mHandler = new Handler();
        readArguments(savedInstanceState);

        // The avatar fragment is added only on first creation, because after recreation the
        // fragment manager restores it.
        if (savedInstanceState == null && mUser != null) {

            getSupportFragmentManager().beginTransaction().replace(R.id.profile_avatar_holder,
                    ProfileAvatarFragment.newInstance(mUser), "profile_avatar_fragment_tag").commit();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Profile";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The signed-in user's own profile gets no actions, so only the progress bar is hidden.
        if (!isWatchingSelf()) {
            // If mUser is already a Contact, for example restored from saved state, the actions
            // are shown at once. The DB load below still runs to pick up newer data.
            if (dataNotLoaded()) {
                loadContactData();
            } else {
                onRequestCompleted();
            }

            loadContactFromDB();
        } else {
            hideProgressBar();
        }
    }

    private void hideProgressBar() {
        mActionsProgressBar.setVisibility(View.GONE);
    }

    /**
     * Loads the Contact by username on a background session and delivers the result on the main
     * thread. Nothing is loaded when mUser is null, so the listener never fires in that case.
     */
    private void loadContactFromDB() {
        AsyncSession asyncSession = OAGreenDao.getDaoSession(this).startAsyncSession();
        asyncSession.setListenerMainThread(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                if (operation != null && operation.getResult() != null && operation.getResult() instanceof Contact) {
                    // Replaces mUser only when it is null, or when the usernames match and the DB
                    // copy is strictly newer. For example, a current timestamp of 100 and a DB
                    // timestamp of 120 replaces it, while 100 and 100 keeps it. onRequestCompleted
                    // runs either way.
                    if (mUser == null || currentUserWasUpdated((Contact) operation.getResult())) {
                        mUser = (Contact) operation.getResult();
                    }
                    onRequestCompleted();
                }
            }

            public boolean currentUserWasUpdated(Contact contact) {
                return contact.getUsername().equals(getUsername())
                        && contact.getTimestamp() > mUser.getTimestamp();
            }
        });
        if (mUser != null) {
            asyncSession.load(Contact.class, mUser.getUsername());
        }
    }

    private boolean dataNotLoaded() {
        return !(mUser instanceof Contact);
    }

    private void cancelCacheTimeout() {
        mHandler.removeCallbacks(mCacheTimedOutRunnable);
    }

    private void startGetContactRequest() {
        // Needs a username from either source. getUsername prefers the one on mUser.
        if (mUser != null || !TextUtils.isEmpty(mUsername)) {
            getSpiceManager().execute(new GetContactRequest(getUsername()), createCacheKey(getUsername()),
                    mProfileExpiringCache.get(), mGetContactRequestListener);
        }
    }

    private String getUsername() {
        return mUser != null ? mUser.getUsername() : mUsername;
    }

    /**
     * For username u the key is "get_contact_request_u", so the cache read and the network request
     * share one entry.
     */
    public static String createCacheKey(String username) {
        return "get_contact_request_" + username;
    }

    private void loadContactData() {
        getSpiceManager().getFromCache(Contact.class, createCacheKey(getUsername()),
                mProfileExpiringCache.get(), mGetContactRequestListener);
        // A cache hit does not remove this callback, so the timeout still starts a network request
        // 50 ms later, and that request refreshes mUser when it succeeds.
        mHandler.postDelayed(mCacheTimedOutRunnable, 50);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the parcelled user and its username are saved, so loadBaseUser can restore through
        // either path.
        outState.putParcelable("extra_user", mUser);
        if (mUser != null) {
            outState.putString("extra_username", mUser.getUsername());
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent extras.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            loadBaseUser(bundle);
        }
    }

    private void loadBaseUser(Bundle bundleToUse) {
        mUser = bundleToUse.getParcelable("extra_user");
        // Only a User instance is written to the DB. A Contact or null is skipped.
        persistIfUser();
        // Falls back to the username: the Contact table is tried first, then the User table, and
        // mUser may still end up null.
        if (mUser == null && bundleToUse.containsKey("extra_username")) {
            mUsername = bundleToUse.getString("extra_username");
            if (!TextUtils.isEmpty(mUsername)) {
                mUser = Contact.loadFromDB(this, mUsername);
                if (mUser == null) {
                    mUser = User.loadFromDB(this, mUsername);
                }
            }
        }
    }

    private void persistIfUser() {
        if (mUser != null && mUser instanceof User) {
            // The task keeps only the application context, so it holds no reference to this
            // activity.
            new InsertUserTask(this).execute((User) mUser);
        }
    }

    /**
     * Cancelled confirmations do nothing.
     */
    public void onEventMainThread(ConfirmActionFragment.ConfirmActionResult confirmResult) {
        if (confirmResult.confirmed) {
            executeAction(confirmResult.action);
        }
    }

    /**
     * OFFER_MY_TEAM, REMOVE_FROM_TEAM and ACCEPT_IN_MY_TEAM go through the dialog, and every other
     * action runs immediately.
     */
    public void onEventMainThread(SOCIAL_ACTIONS action) {
        if (action.needsConfirmation()) {
            confirmAction(action);
        } else {
            executeAction(action);
        }
    }

    protected void executeAction(SOCIAL_ACTIONS action) {
        if (action != null) {
            // Messaging leaves this activity open. Every other action finishes it.
            if (action.equals(SOCIAL_ACTIONS.SEND_MESSAGE)) {
                goToSendMessage();
            } else {
                // Without a Contact, a minimal one carrying only the username and type is built
                // for the request. mUser must be non-null here.
                Contact contactObject = getContactObject();
                if (contactObject == null) {
                    contactObject = new Contact();
                    contactObject.setUsername(mUser.getUsername());
                    contactObject.setType(BaseUser.ACCOUNT_TYPE.fromString(mUser.getType()));
                }
                contactObject.touchTimestamps();
                // No listener is attached, so the server's answer is not observed here.
                getSpiceManager().execute(new ActionsRequest(contactObject, action), null);
                // Team-changing actions restart the task with PeopleActivity as root, opened on
                // tab 1.
                if (action.equals(SOCIAL_ACTIONS.OFFER_MY_TEAM) || action.equals(SOCIAL_ACTIONS.ACCEPT_IN_MY_TEAM)) {
                    startMyTeamAsNewRootActivity();
                }
                finish();
            }
        }
    }

    private void startMyTeamAsNewRootActivity() {
        Intent intentToBeNewRoot = new Intent(this, PeopleActivity.class);
        ComponentName cn = intentToBeNewRoot.getComponent();
        // makeRestartActivityTask clears the existing task, so the new PeopleActivity becomes its
        // only root.
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        mainIntent.putExtra("extra_initial_tab", 1);
        startActivity(mainIntent);
    }

    private void goToSendMessage() {
        Intent intent = new Intent(this, ConversationActivity.class);
        // REORDER_TO_FRONT brings an existing conversation activity forward instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_interlocutor", mUser.getUsername());
        startActivity(intent);
    }

    private void confirmAction(SOCIAL_ACTIONS action) {
        ConfirmActionFragment fragment = ConfirmActionFragment.newInstance(action, mUser);
        fragment.show(getSupportFragmentManager(), "confirm_action_tag");
    }

    /**
     * Any of these three string events reloads the Contact from the DB, which refreshes mUser if
     * the stored copy is newer.
     */
    public void onEventMainThread(String updateEvent) {
        if (updateEvent.equals("followers_updated_event")
                || updateEvent.equals("followed_updated_event")
                || updateEvent.equals("event_contact_updated")) {
            loadContactFromDB();
        }
    }

    /**
     * Called from the cache, network and DB callbacks. Because of the progress-bar check, only the
     * first call adds a fragment, and later calls only leave mUser updated.
     * commitAllowingStateLoss and the caught IllegalStateException let a callback that arrives
     * after state was saved pass without crashing.
     */
    private void onRequestCompleted() {
        Fragment fragment = ActionsFragmentFactory.createActionsFragment(getContactObject());
        if (fragment == null) {
            // With no Contact, the default no-team fragment is chosen from mUser, which must be
            // non-null here.
            if (mUser.isPatient()) {
                fragment = NoTeamFragment.newPatientInstance();
            } else {
                fragment = NoTeamFragment.newProInstance();
            }
        }
        if (fragment != null && mActionsProgressBar.getVisibility() == View.VISIBLE) {
            hideProgressBar();
            if (!isWatchingSelf()) {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.profile_details_holder, fragment, "profile_actions_fragment_tag")
                            .commitAllowingStateLoss();
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    /**
     * False when mUser is null or has an empty username.
     */
    private boolean isWatchingSelf() {
        return mUser != null && !TextUtils.isEmpty(mUser.getUsername()) ?
                mUser.getUsername().equals(SignInPreferences.getUsername(this)) : false;
    }

    private Contact getContactObject() {
        return mUser instanceof Contact ? (Contact) mUser : null;
    }

    @Override
    protected void onHomeClicked() {
        // Returns to the parent activity from the manifest, clearing the activities above it, and
        // opens it on tab 1.
        Intent intent = NavUtils.getParentActivityIntent(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_initial_tab", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Enumeration of all actions that can be performed within this activity.
     * Check {@link ActionsRequest} for reference on the request sent to the server.
     */
    public enum SOCIAL_ACTIONS {
        SEND_MESSAGE, // Goes to messaging activity for that person
        SEND_PDF,

        OFFER_MY_TEAM,
        ACCEPT_IN_MY_TEAM,
        REMOVE_FROM_TEAM,

        ACCEPT_IN_HIS_TEAM,
        REMOVE_FROM_HIS_TEAM;

        /**
         * These three are exactly the actions routed through ConfirmActionFragment.
         */
        public boolean needsConfirmation() {
            return equals(OFFER_MY_TEAM) || equals(REMOVE_FROM_TEAM) || equals(ACCEPT_IN_MY_TEAM);
        }
    }

    abstract static class ActionsFragmentFactory {
        /**
         * Checks run in order and the first match wins. A null contact gives null. A patient gets
         * in my team, then in his team, then the patient no-team fragment. Anyone else gets in my
         * team, then request received, then request sent (both with the contact's name), then the
         * pro no-team fragment.
         */
        static Fragment createActionsFragment(Contact contact) {
            return contact == null ? null : contact.isPatient() ?
                    contact.isInMyTeam() ? InMyTeamFragment.newInstance()
                            : contact.inHisTeam() ? InHisTeamPatientFragment.newInstance()
                            : NoTeamFragment.newPatientInstance()
                    : contact.isInMyTeam() ? ProTeamFragment.newInstance()
                    : contact.wantsToBecomeMyTeam() ? ProTeamRequestReceivedFragment.newInstance(contact.getName())
                    : contact.hasToAcceptMyTeam() ? ProTeamRequestSentFragment.newInstance(contact.getName())
                    : NoTeamFragment.newProInstance();
        }
    }

    /**
     * Writes the passed User to the DB off the main thread.
     */
    private static class InsertUserTask extends AsyncTask<User, Void, Boolean> {
        final Context mApplicationContext;

        public InsertUserTask(Context context) {
            mApplicationContext = context.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(User... params) {
            if (params.length > 0) {
                BaseUser incomingUser = params[0];
                if (incomingUser != null) {
                    User localUser = loadUserFromDB(incomingUser.getUsername());
                    // Inserts a user that is not stored yet. Otherwise the stored row is updated
                    // only when incomingItemIsNewer says so, and nothing is written if it is not
                    // newer.
                    if (localUser == null) {
                        OAGreenDao.getDaoSession(mApplicationContext).insert(incomingUser);
                    } else if (BaseRetrofitRequest.incomingItemIsNewer(incomingUser, localUser)) {
                        localUser.update(incomingUser);
                        OAGreenDao.getDaoSession(mApplicationContext).insertOrReplace(localUser);
                    }
                }
            }
            // Returns true in every case, and onPostExecute ignores the result.
            return true;
        }

        private User loadUserFromDB(String username) {
            User currentUser = null;
            if (!TextUtils.isEmpty(username)) {
                currentUser = OAGreenDao.getDaoSession(mApplicationContext).getUserDao().load(username);
            }
            return currentUser;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
}
