/*
 * Downloads the full activity feed and replaces the stored activities with it. Before saving,
 * persistActorsAndRecipients passes each activity's attached actor and recipient users through
 * processAttachedUser. It then copies their usernames into the activity's id fields, so the stored
 * rows refer to those users. event_activity_updated is posted after the write, whether or not the
 * server returned a list.
 */
package com.belbevan.async.spice.requests.activity;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Activity;
import com.belbevan.model.greendao.User;
import com.belbevan.model.greendao.UserDao;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GetActivityRequest extends BaseLoggedInRetrofitRequest<List> {
    private static final String TAG = GetActivityRequest.class.getSimpleName();

    public GetActivityRequest() {
        super(List.class);
    }

    @Override
    protected List runInBackground() throws Exception {
        List<Activity> activityList = getService().getActivity(true);
        persistActorsAndRecipients(activityList);

        // A null list leaves the stored activities untouched, while any non-null list, even an
        // empty one, wipes the table first so the stored feed matches what the server returned.
        if (activityList != null) {
            OAGreenDao.getDaoSession(getApplication()).deleteAll(Activity.class);
            OAGreenDao.getDaoSession(getApplication()).getActivityDao().insertInTx(activityList);
        }

        EventBus eventBus = EventBus.getDefault();
        eventBus.post("event_activity_updated");

        return activityList;
    }

    private void persistActorsAndRecipients(List<Activity> activityList) {
        // Null or empty lists skip the user lookup entirely.
        if (activityList != null && !activityList.isEmpty()) {
            UserDao userDao = OAGreenDao.getDaoSession(getApplication()).getUserDao();
            for (int i = 0; i < activityList.size(); i++) {
                Activity activity = activityList.get(i);
                fillUserActor(userDao, activity);
                fillUserRecipient(userDao, activity);
            }
        }
    }

    private void fillUserRecipient(UserDao userDao, Activity message) {
        // When processAttachedUser returns null, the recipient id on the activity is left as it
        // was.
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
}
