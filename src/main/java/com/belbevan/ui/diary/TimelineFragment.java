/*
 * Shows the user's activity timeline, reading Activity rows from the local greenDAO database
 * through a loader and filling a list. When the local list is empty and the device is online, a
 * RoboSpice request fetches activity from the server. Its success restarts the loader, so the
 * screen always shows database contents. A connectivity broadcast receiver registered between
 * onStart and onStop redraws the list when the network state flips, adding or removing a "no
 * internet" header. Tapping an item builds an Intent for a presenter screen, attaching extras that
 * depend on the item's target type.
 */
package com.belbevan.ui.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnItemClick;

import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.async.spice.requests.activity.GetActivityRequest;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.Activity.TARGET_TYPE;
import com.belbevan.model.greendao.ActivityDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.model.greendao.User;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.ToastUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class TimelineFragment extends BaseSectionFragment implements LoaderManager.LoaderCallbacks<ArrayList<Activity>>, RequestListener<List> {

    private View mHeader;

    /**
     * Holds whether the network was available at the last check, shared by every instance of this
     * fragment because it is static.
     */
    private static boolean previousConnectivityState;

    private static final IntentFilter mNetworkChangedIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);



    /**
     * Maps a tapped Activity to the Intent that opens its presenter screen, or to null when no
     * presenter class exists.
     */
    private abstract static class ActivityIntentFactory {

        public static Intent getPresenterIntent(Context context, Activity activityItem) {
            Intent intent = null;

            // A null presenter class leaves the Intent null, which makes the caller show an "not
            // supported" toast.
            Class presenterActivity = ListablePresenterFactory.getPresenterActivity(activityItem);

            if (presenterActivity != null) {
                intent = new Intent(context, presenterActivity);

                TARGET_TYPE targetType = activityItem.getTargetTypeEnumValue();
                if (targetType != null) {

                    OASynchronizable log = null;
                    DaoSession daoSession = OAGreenDao.getDaoSession(context);

                    switch (targetType) {

                        case DOSE_LOG:
                        case EXERCISE_LOG:
                        case WEIGHT_LOG:
                        case PAIN_LOG:
                        case THERAPY_LOG:
                        case AMBIENTAL_LOG:
                            // Looks up the locally stored log with the activity's platform id,
                            // skipping rows flagged as deleted locally; greenDAO's unique()
                            // returns null when no row matches.
                            log = daoSession.getOALogDao().queryBuilder().where(OALogDao.Properties.PlatformId.eq(activityItem.getTargetId()),
                                    OALogDao.Properties.IsDeletedLocally.eq(false)).build().forCurrentThread().unique();
                            break;

                        case DOSE_PRESCRIPTION:
                        case EXERCISE_PRESCRIPTION:
                        case WEIGHT_PRESCRIPTION:
                        case PAIN_PRESCRIPTION:
                        case THERAPY_PRESCRIPTION:
                        case AMBIENTAL_PRESCRIPTION:
                            // Prescription targets leave log null so the prescription lookup below
                            // handles them.
                            break;

                        case MESSAGE:
                            intent.putExtra("extra_interlocutor", activityItem.getInterlocutorUsername(context));
                            // falls through: messages also carry the interlocutor user

                        case RELATIONSHIP:
                            User user = activityItem.getInterlocutor(context);
                            if (user != null) {
                                intent.putExtra("extra_user", user);
                            }
                            // Message and relationship intents carry only user extras and never an
                            // editable id.
                            return intent;

                        default:
                            return intent;
                    }

                    // no log found (or a prescription target): look the target up as a prescription
                    if (log == null) {
                        PrescriptionDao prescriptionDao = daoSession.getPrescriptionDao();

                        log = prescriptionDao.queryBuilder().where(PrescriptionDao.Properties.PlatformId.eq(activityItem.getTargetId()),
                                PrescriptionDao.Properties.IsDeletedLocally.eq(false)).build().forCurrentThread().unique();
                    }

                    if (log != null) {
                        // The extra carries the local database id, not the platform id used for
                        // the lookups.
                        intent.putExtra("extra_editable_id", log.getId());
                    }
                }
            }

            return intent;
        }
    }

    @Bind(R.id.diary_list)
    ListView mDiaryListview;

    @Bind(R.id.diary_empty_layout)
    LinearLayout mEmptyLayout;

    @Bind(R.id.diary_empty_text)
    TextView mEmptyText;

    @Bind(R.id.diary_loading)
    ProgressBar mProgressBar;

    @Inject
    Connectivity mConnectivity;

    TimelineAdapter mTimelineAdapter;

    ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    private boolean mReceiverRegistered;

    /**
     * Injects lazily when the field is still null, then records the result in the shared static
     * state that onNetworkStateChanged compares against.
     */
    protected boolean isNetworkAvailable() {

        if (mConnectivity == null) {
            ((Injectator)getActivity().getApplication()).inject(this);
        }

        previousConnectivityState = mConnectivity.isNetworkAvailable(getActivity());
        return previousConnectivityState;
    }

    /**
     * Reads the filtered timeline from the database on a background thread and prepares each
     * item's summary before delivery.
     */
    protected static class DiaryItemsLoader extends AsyncTaskLoader<ArrayList<Activity>> {

        public static final String TAG = DiaryItemsLoader.class.getSimpleName();

        ArrayList<Activity> mActivityList;

        public DiaryItemsLoader(Context ctx) {
            super(ctx);
        }

        @Override
        public ArrayList<Activity> loadInBackground() {
            DaoSession daoSession = OAGreenDao.getDaoSession(getContext());
            mActivityList = new ArrayList<Activity>();
            mActivityList.addAll(runQuery(daoSession));

            if (mActivityList != null) {
                for (Activity a : mActivityList) {
                    // Clearing and then calling getSummary builds each summary here, off the main
                    // thread, so the adapter can reuse it.
                    a.clearPrecalculatedFields();
                    a.getSummary(getContext());
                }
            }

            return mActivityList;
        }

        private List<Activity> runQuery(DaoSession daoSession) {
            QueryBuilder<Activity> qb = daoSession.getActivityDao().queryBuilder();

            // Excludes every log type and ACCOUNT entries. Dose prescriptions, messages and
            // therapy prescriptions are kept only when their actor is not the signed-in user. For
            // example, a MESSAGE whose actor equals the stored username fails its or-clause and is
            // dropped, while a RELATIONSHIP entry passes all three or-clauses.
            qb.where(ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.DOSE_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.PAIN_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.EXERCISE_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.WEIGHT_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.AMBIENTAL_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.MOOD_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.BLOOD_PRESSURE_LOG),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.ACCOUNT),
                    ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.THERAPY_LOG),
                    qb.or(ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.DOSE_PRESCRIPTION),
                            qb.and(ActivityDao.Properties.TargetType.eq(TARGET_TYPE.DOSE_PRESCRIPTION), ActivityDao.Properties.Actor.notEq(SignInPreferences.getUsername(getContext())))),
                    qb.or(ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.MESSAGE),
                            qb.and(ActivityDao.Properties.TargetType.eq(TARGET_TYPE.MESSAGE), ActivityDao.Properties.Actor.notEq(SignInPreferences.getUsername(getContext())))),
                    qb.or(ActivityDao.Properties.TargetType.notEq(TARGET_TYPE.THERAPY_PRESCRIPTION),
                            qb.and(ActivityDao.Properties.TargetType.eq(TARGET_TYPE.THERAPY_PRESCRIPTION), ActivityDao.Properties.Actor.notEq(SignInPreferences.getUsername(getContext())))));

            // Newest activity first.
            return qb.orderDesc(ActivityDao.Properties.Timestamp).build().forCurrentThread().list();
        }

        @Override
        protected void onStartLoading() {
            // Always forces a fresh query on start; no cached result is returned.
            forceLoad();
        }

        @Override
        protected void onReset() { // works as destroy
            // After cancelling any running load, dropping the list reference releases the loader's
            // data.
            super.onReset();

            onStopLoading();
            mActivityList = null;
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_diary);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            mActivityList = savedInstanceState.getParcelableArrayList("extra_data_list");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("extra_data_list", mActivityList);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty list means nothing was restored, so the database is queried; a restored list is
        // shown straight away.
        if (mActivityList.isEmpty()) {
            startLoader();
        } else {
            prepareListView();
        }

        // Seeds previousConnectivityState before the receiver can fire, so the first broadcast has
        // a baseline.
        isNetworkAvailable();
        getActivity().registerReceiver(mNetworkBroadcastReceiver, mNetworkChangedIntentFilter);
        mReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        stopLoader();
        // Unregistering is guarded by the flag because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        stopListeningToNetworkChanges();
        super.onStop();
    }

    private void stopListeningToNetworkChanges() {

        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
            mReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If the extra is missing, the broadcast is treated as online.
            boolean isOffline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            onNetworkStateChanged(isOffline);
        }
    };

    private void onNetworkStateChanged(boolean isOffline) {

        // The stored flag means "was online", so it equals isOffline only on a change. Online to
        // offline gives true == true, and offline to online gives false == false; in both cases
        // the list and header are redrawn.
        if (previousConnectivityState == isOffline) {
            prepareListView();
        }

        previousConnectivityState = !isOffline;
    }

    /**
     * Handles bus events named by string; only local log or medication updates trigger a reload
     * from the database.
     */
    public void onEventMainThread(String s) {
        if (s.equals("logs_updated") || s.equals("medications_updated")) {
            startLoader();
        }
    }

    protected void startLoader() {
        // Restarting loader 1 discards any running load, so each call delivers a fresh query
        // result.
        getActivity().getSupportLoaderManager().restartLoader(1, null, this);
    }

    protected void stopLoader() {
        getActivity().getSupportLoaderManager().destroyLoader(1);
    }

    @Override
    public Loader<ArrayList<Activity>> onCreateLoader(int id, Bundle bundle) {
        Loader<ArrayList<Activity>> loader = null;

        // Only id 1 is handled; any other id returns a null loader.
        switch (id) {
            case 1:
                loader = new DiaryItemsLoader(getActivity());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Activity>> loader, ArrayList<Activity> data) {
        // The result is ignored when the fragment is no longer attached, since the views and the
        // activity are then unusable.
        if (data != null && isAdded()) {
            onActivityReceived(data);
        }
    }

    protected void onActivityReceived(List data) {
        // The list is refilled in place because the adapter holds this same list instance;
        // replacing the field would leave the adapter with stale data.
        mActivityList.clear();
        mActivityList.addAll(data);
        prepareListView();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Activity>> loader) {

    }

    private void prepareListView() {

        // The adapter is created once and bound to mActivityList for the fragment's lifetime.
        if (mTimelineAdapter == null) {
            mTimelineAdapter = new TimelineAdapter(getActivity(), mActivityList);
        }

        mDiaryListview.setAdapter(mTimelineAdapter);

        refreshData();
    }

    private void refreshData() {

        if (mActivityList != null && !mActivityList.isEmpty()) {

            hideSideLayouts();

            if (!isNetworkAvailable()) {
                addNoInternetHeader();
            } else {
                removeNoInternetHeader();
            }

        } else {

            // When the list is empty and the device is online, the server is asked once; the
            // visible spinner blocks repeat requests. If the refreshed database is still empty,
            // the spinner is still showing, so the next call takes the empty-layout branch instead
            // of fetching again.
            if ((isNetworkAvailable() && !isLoadingDisplayed())) {

                showLoadingLayout();
                getSpiceManager().execute(new GetActivityRequest(), this);

            } else {
                showNoInternetEmptyLayout();
            }
        }

        mTimelineAdapter.notifyDataSetChanged();
    }

    private void addNoInternetHeader() {
        // Adds the header only when none exists, so repeated refreshes never stack headers.
        if (mDiaryListview.getHeaderViewsCount() == 0) {
            mDiaryListview.addHeaderView(createHeader());
        }
    }

    private View createHeader() {
        // One header view is inflated and reused, so removeHeaderView always receives the same
        // instance that was added.
        if (mHeader == null) {
            mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_activity_no_internet, null, false);
        }

        return mHeader;
    }

    private void removeNoInternetHeader() {
        if (mDiaryListview.getHeaderViewsCount() > 0 && mHeader != null) {
            mDiaryListview.removeHeaderView(mHeader);
        }
    }

    private void hideSideLayouts() {
        mEmptyLayout.setVisibility(View.GONE);
        hideLoadingLayout();
    }

    private void showLoadingLayout() {
        mEmptyLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void showNoInternetEmptyLayout() {

        hideLoadingLayout();
        mEmptyLayout.setVisibility(View.VISIBLE);

        // The empty layout shows "no activity yet" when online and a no-internet message when
        // offline.
        if (isNetworkAvailable()) {
            mEmptyText.setText(R.string.timeline_empty_activity);
            mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.team_empty, 0, 0);
        } else {
            mEmptyText.setText(R.string.diary_no_internet);
            mEmptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloud_circle, 0, 0);
        }

    }

    private void hideLoadingLayout() {
        mProgressBar.setVisibility(View.GONE);
    }

    private boolean isLoadingDisplayed() {
        return (mProgressBar.getVisibility() == View.VISIBLE);
    }

    @OnItemClick(R.id.diary_list)
    void onItemClick(int position) {

        // With the header present, position 0 is the header and item rows are shifted by one;
        // getItemAtPosition applies that shift itself.
        if (mDiaryListview.getHeaderViewsCount() > 0 && position == 0) {
            onNoInternetHeaderClicked();
        } else {

            Activity itemClicked = (Activity)mDiaryListview.getItemAtPosition(position);
            if (itemClicked != null) {

                // Entries whose verb is DESTROY point at removed elements, so only an info toast
                // is shown.
                if (itemClicked.getVerbEnumValue().equals(Activity.VERB.DESTROY)) {
                    ToastUtils.showMessage(getActivity(), R.string.activity_element_removed, ToastUtils.ToastStyle.INFO);
                } else {
                    Intent i = ActivityIntentFactory.getPresenterIntent(getActivity(), itemClicked);
                    if (i != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Action not supported yet", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    private void onNoInternetHeaderClicked() {
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        showNoInternetEmptyLayout();
        // Replaces the text that showNoInternetEmptyLayout just set, so the user sees the loading
        // error.
        mEmptyText.setText(R.string.timeline_error_loading_data);
    }

    @Override
    public void onRequestSuccess(List list) {
        // The server result is not used directly; restarting the loader re-reads the database,
        // which the request is expected to have updated.
        startLoader();
    }

    @Override
    protected String getSectionName() {
        return "Timeline";
    }
}
