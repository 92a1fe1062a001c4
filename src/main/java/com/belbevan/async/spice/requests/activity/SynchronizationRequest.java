/*
 * Incrementally synchronises the signed-in user's data, using the activity feed to decide what
 * changed. It finds the newest stored activity; if there is none it does a full sync, otherwise it
 * fetches and appends only newer activities. The categories of the fetched activities then decide
 * which follow-up requests run in the foreground on the same service. These cover the account,
 * prescriptions, health logs, messages, followed and followers, and planned doses when
 * prescriptions or logs changed. It returns the fetched list, or null when offline or not logged
 * in.
 */
package com.belbevan.async.spice.requests.activity;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.async.spice.requests.account.GetAccountRequest;
import com.belbevan.async.spice.requests.message.GetMessagesRequest;
import com.belbevan.async.spice.requests.oalog.GetLogsRequest;
import com.belbevan.async.spice.requests.people.FollowedRequest;
import com.belbevan.async.spice.requests.people.FollowersRequest;
import com.belbevan.async.spice.requests.planned.GetPlannedDosesRequest;
import com.belbevan.async.spice.requests.prescription.GetPrescriptionsRequest;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.ActivityDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.User;
import com.belbevan.model.greendao.UserDao;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import org.joda.time.DateTime;

public class SynchronizationRequest extends BaseLoggedInRetrofitRequest<List> {
    private static final String TAG = SynchronizationRequest.class.getSimpleName();

    public SynchronizationRequest() {
        super(List.class);
    }

    @Override
    protected List runInBackground() throws Exception {
        List<Activity> activityList = null;
        if (isNetworkAvailable() && isLogged()) {
            // Locks on the class object so only one synchronisation in this process reads the
            // newest timestamp and inserts at a time; two overlapping runs could otherwise fetch
            // and insert the same recent activities twice.
            synchronized (SynchronizationRequest.class) {
                DaoSession daoSession = getDaoSession();
                ActivityDao activityDao = daoSession.getActivityDao();

                QueryBuilder<Activity> queryBuilder = activityDao.queryBuilder();
                // Ordering by timestamp descending with a limit of 1 yields the single newest
                // activity, or null when the table is empty.
                queryBuilder.orderDesc(ActivityDao.Properties.Timestamp).limit(1);
                Query<Activity> activityQuery = queryBuilder.build();
                Activity maxCreatedAtActivity = activityQuery.forCurrentThread().unique();

                boolean fullSynch = false;
                if (maxCreatedAtActivity == null) {
                    fullSynch = true;
                    activityList = getService().getActivity(true);
                } else {
                    // The stored timestamp is divided by 1000 with integer truncation and then 1
                    // is added, so 5000999 becomes 5001; starting from the next whole unit after
                    // the newest stored activity keeps that activity from being fetched again.
                    activityList = getService().getRecentActivity(maxCreatedAtActivity.getTimestamp() / 1000 + 1, true);
                }
                // Unlike GetActivityRequest, existing rows are kept and new ones appended; an
                // empty or null result posts no event.
                if (activityList != null && !activityList.isEmpty()) {
                    persistActorsAndRecipients(activityList);
                    daoSession.getActivityDao().insertInTx(activityList);
                    EventBus eventBus = EventBus.getDefault();
                    eventBus.post("event_activity_updated");
                }

                // Only prescription or health log changes set this flag, and it triggers the
                // planned dose refresh below.
                boolean plannedRelatedCategory = false;
                // On a full sync every follow-up runs regardless of activityList; otherwise
                // existsCategory checks whether any fetched activity carries the category.
                if (fullSynch || existsCategory(activityList, Activity.CATEGORY.ACCOUNT.toString())) {
                    GetAccountRequest request = new GetAccountRequest();
                    request.runInForeground(getApplication(), getService());
                }

                if (fullSynch || existsCategory(activityList, Activity.CATEGORY.PRESCRIPTION.toString())) {
                    plannedRelatedCategory = true;
                    GetPrescriptionsRequest request = new GetPrescriptionsRequest();
                    request.runInForeground(getApplication(), getService());
                }

                if (fullSynch || existsCategory(activityList, Activity.CATEGORY.HEALTH_LOG.toString())) {
                    plannedRelatedCategory = true;
                    GetLogsRequest request = new GetLogsRequest();
                    request.runInForeground(getApplication(), getService());
                }

                if (fullSynch || existsCategory(activityList, Activity.CATEGORY.MESSAGE.toString())) {
                    GetMessagesRequest getMessagesRequest = new GetMessagesRequest();
                    getMessagesRequest.runInForeground(getApplication(), getService());
                }

                if (fullSynch || existsCategory(activityList, Activity.CATEGORY.RELATIONSHIP.toString())) {
                    FollowedRequest followedRequest = new FollowedRequest();
                    followedRequest.runInForeground(getApplication(), getService());
                    FollowersRequest followersRequest = new FollowersRequest();
                    followersRequest.runInForeground(getApplication(), getService());
                }

                if (fullSynch || plannedRelatedCategory) {
                    if (fullSynch) {
                        // A full sync loads a fixed window: dtEnd is the last millisecond three
                        // days after today, and dtStart is midnight 59 days earlier. With today as
                        // day 0, it covers day -56 through day +3, which is 60 calendar days.
                        DateTime dtEnd = DateTime.now().withTime(23, 59, 59, 999).plusDays(3);
                        DateTime dtStart = dtEnd.minusDays(59).withTimeAtStartOfDay();
                        GetPlannedDosesRequest getPlannedDosesRequest = new GetPlannedDosesRequest(dtStart.getMillis(), dtEnd.getMillis());
                        getPlannedDosesRequest.runInForeground(getApplication(), getService());
                    } else {
                        // Incremental syncs use the no-argument constructor and pass no range.
                        GetPlannedDosesRequest getPlannedDosesRequest = new GetPlannedDosesRequest();
                        getPlannedDosesRequest.runInForeground(getApplication(), getService());
                    }
                }
            }
        }

        return activityList;
    }

    /**
     * Unlike the GetActivityRequest version, this one has no null or empty check; it is only
     * called after runInBackground has checked both.
     */
    private void persistActorsAndRecipients(List<Activity> activityList) {
        UserDao userDao = getDaoSession().getUserDao();
        for (int i = 0; i < activityList.size(); i++) {
            Activity activity = activityList.get(i);
            fillUserActor(userDao, activity);
            fillUserRecipient(userDao, activity);
        }
    }

    private void fillUserRecipient(UserDao userDao, Activity message) {
        User user_recipient = processAttachedUser(userDao, message.getUserRecipient());
        if (user_recipient != null) {
            message.setUser_recipient_id(user_recipient.getUsername());
        }
    }

    private void fillUserActor(UserDao userDao, Activity message) {
        User user_actor = processAttachedUser(userDao, message.getUserActor());
        if (user_actor != null) {
            message.setUser_actor_id(user_actor.getUsername());
        }
    }

    /**
     * Returns true at the first activity whose isCategory matches; a null list gives false.
     */
    private boolean existsCategory(List<Activity> collection, String category) {
        if (collection != null) {
            for (Activity i : collection) {
                if (i.isCategory(category)) {
                    return true;
                }
            }
        }
        return false;
    }
}
