/*
 * Walks the user through pending prescription reminders one card at a time, recording yes, no or
 * later for each. On every resume it restarts a loader supplied by the subclass and shows the
 * first entry of the result. Each answer flags that entry in the database and removes it from the
 * queue, then resets the form and shows the next entry, with a slide animation after the first.
 * When the queue runs out, a positive message appears if any dose was taken, and the base class
 * handles the final answer. The queue, the displayed entry and the dose-taken flag survive
 * recreation through the saved state bundle.
 */
package com.belbevan.ui.notification_landing;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.PendingPrescription;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.AbstractCardViewActivity;
import com.belbevan.ui.dose.EditDoseFragment;
import com.belbevan.ui.weight.EditWeightFragment;
import com.belbevan.utils.OALogUtils;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BaseYesNoPendingPrescriptionsActivity extends AbstractCardViewActivity<OALog, Prescription, EditDoseFragment> implements LoaderManager.LoaderCallbacks<LinkedList<PendingPrescription>> {
    /**
     * YES marks an entry answered and taken. NO marks it answered and not taken. LATER leaves it
     * unanswered, so the loader's unanswered filter can return it again.
     */
    public enum USER_ACTION {
        YES, NO, LATER
    }

    /**
     * Used both to restart the loader and to select it in onCreateLoader.
     */
    private static final int LOADER_PRESCRIPTION_ID = 1;

    @Bind(R.id.form_fragment_container)
    ViewGroup mMainContainer;

    /**
     * Queue of entries still to show. Its head is the displayed entry, and each answered entry is
     * removed from it.
     */
    LinkedList<PendingPrescription> mPendingPrescriptionsList;
    PendingPrescription mDisplayedPendingPrescription;

    /**
     * Suppresses the transition animation for the first card after each load. onLoadFinished sets
     * it back to true.
     */
    boolean mIsFirstPrescription = true;
    /**
     * Becomes true once any answer marks an entry taken and never goes back. It decides the
     * closing message and is carried across recreation.
     */
    private boolean mAtLeastOneDoseWasTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader runs on each resume, so the pending list is reread from the database every
        // time the activity comes back to the front.
        startLoader();
    }

    @Override
    protected Fragment instantiateFragment() {
        // There is no fixed fragment here. createFragment builds one for each entry from the
        // editable item's log type.
        return null;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);

        Bundle mainBundle;
        // The dose-taken flag comes from the launching intent on first start and from saved state
        // afterwards. The queue and the displayed entry come only from saved state.
        if (savedInstanceState == null) {
            mainBundle = getIntent().getExtras();
        } else {
            mainBundle = savedInstanceState;
        }

        if (mainBundle != null) {
            mAtLeastOneDoseWasTaken = mainBundle.getBoolean("extra_one_dose_was_taken", false);
        }

        if (savedInstanceState != null) {
            ArrayList<PendingPrescription> pendingPrescriptionArrayList = savedInstanceState.getParcelableArrayList("extra_pending_presc_list");
            if (pendingPrescriptionArrayList != null) {
                mPendingPrescriptionsList = new LinkedList<>(pendingPrescriptionArrayList);
            }

            mDisplayedPendingPrescription = savedInstanceState.getParcelable("extra_displayed_pending_presc");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_one_dose_was_taken", mAtLeastOneDoseWasTaken);
        // The queue is stored as an ArrayList copy. A null queue is simply not saved, and
        // readArguments then leaves the field null.
        if (mPendingPrescriptionsList != null) {
            outState.putParcelableArrayList("extra_pending_presc_list", new ArrayList<>(mPendingPrescriptionsList));
        }

        outState.putParcelable("extra_displayed_pending_presc", mDisplayedPendingPrescription);
    }

    @Override
    protected void setReminderContainer(Prescription reminder) {
        super.setReminderContainer(reminder);
        // The title is chosen by reminder kind. A reminder that is neither a dose nor a weight
        // keeps the current title.
        if (reminder != null) {
            if (reminder.isDosePrescription()) {
                setTitle(R.string.title_activity_edit_dose_card_view);
            } else if (reminder.isWeightPrescription()) {
                setTitle(R.string.title_activity_edit_weight_card_view);
            }
        }
    }

    @Override
    protected boolean analyticsEnabledForActivity() {
        return false;
    }

    @Override
    protected OALog createNewEditableItem() {
        OALog oaLog = new OALog();
        // New items start as dose logs. createFragment later reads the item's type to choose
        // between the dose and weight forms.
        oaLog.setType(ILoggableItem.LOGGABLE_TYPE.DOSE_LOG);
        return oaLog;
    }

    @Override
    protected Class<OALog> getEditableItemClass() {
        return OALog.class;
    }

    @Override
    protected Property getPlatformIdProperty() {
        return OALogDao.Properties.PlatformId;
    }


    @Override
    protected void onDone(OALog editableItem) {
        // The save runs as a spice request with a null listener, so no result comes back to this
        // activity.
        getSpiceManager().execute(LogRequestFactory.addEditRequestForLog(editableItem), null);
    }

    @Override
    protected void onDelete(OALog editableItem) {

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "";
    }

    @Override
    protected void onUserAnswerProcessed(USER_ACTION userAction) {
        // The order matters. The current entry is flagged and removed first, then the form is
        // reset, and only then is the new head shown. The closing message and base handling run
        // only when no entry is left.
        flagPendingPrescriptionAsCompleted(userAction);
        clearPreviousData();

        boolean shouldFinish = !showNextPendingPrescription();
        if (shouldFinish) {
            // congratulate USER
            // show positive confirmation
            congratulateUserIfDoseReported();

            //call super
            super.onUserAnswerProcessed(userAction);
        }
    }

    private void congratulateUserIfDoseReported() {
        if (mAtLeastOneDoseWasTaken) {
            OALogUtils.showDosePositiveMessage(this);
        }
    }

    private void flagPendingPrescriptionAsCompleted(USER_ACTION userAction) {
        if (mDisplayedPendingPrescription != null) {
            // Example: LATER gives answered false, taken false and laterSelected true. YES gives
            // answered true and taken true.
            mDisplayedPendingPrescription.setAnswered(userAction != USER_ACTION.LATER);
            mDisplayedPendingPrescription.setTaken(userAction == USER_ACTION.YES);
            mDisplayedPendingPrescription.setLaterSelected(userAction == USER_ACTION.LATER);

            mAtLeastOneDoseWasTaken |= mDisplayedPendingPrescription.getTaken();

            //save to database in order to make sure that it' not requested again.
            OAGreenDao.getDaoSession(this).insertOrReplace(mDisplayedPendingPrescription);
            // LinkedList.remove(Object) removes the first element equal to this entry. The next
            // showNextPendingPrescription call then displays the new head.
            mPendingPrescriptionsList.remove(mDisplayedPendingPrescription);
        }
    }

    private void onPendingPrescriptionsLoaded(LinkedList<PendingPrescription> pendingPrescriptions) {
        mPendingPrescriptionsList = pendingPrescriptions;
        // Showing the first entry is posted as a later main-thread message instead of running
        // inside onLoadFinished. If no entry can be shown, the activity finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //check if new one is available
                boolean shouldFinish = !showNextPendingPrescription();
                if (shouldFinish) {
                    finish();
                }
            }
        });
    }

    /**
     * Checks for the latest element if it's valid.
     * If it's not, calls USER_ACTION.NO and tries until
     * a valid element is found
     *
     * @return true if a valid pending prescription exists
     */
    private boolean showNextPendingPrescription() {
        boolean result = false;
        if (mPendingPrescriptionsList != null && !mPendingPrescriptionsList.isEmpty()) {
            mDisplayedPendingPrescription = mPendingPrescriptionsList.getFirst();
            // A detached entry is given the current DAO session and refreshed before its
            // prescription is read.
            if (!mDisplayedPendingPrescription.isAttached()) {
                mDisplayedPendingPrescription.__setDaoSession(OAGreenDao.getDaoSession(this));
                mDisplayedPendingPrescription.refresh();
            }

            // An entry whose prescription no longer resolves is answered NO automatically. That
            // call already moves to the next entry or ends the flow, so true is returned and the
            // caller neither finishes nor shows anything again.
            if (mDisplayedPendingPrescription.getPrescription() == null) {
                onUserAnswerProcessed(USER_ACTION.NO);
                result = true;
            } else {
                // The notification for this prescription is cancelled because its reminder is now
                // on screen.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(mDisplayedPendingPrescription.getPrescription().getIdForNotification(false));
                setReminderContainer(mDisplayedPendingPrescription.getPrescription());
                // The editable item is filled from the prescription and dated at the entry's
                // timestamp before the fragment is created, because createFragment reads the
                // item's type.
                if (getEditableItem() != null) {
                    getEditableItem().updateFromHealthReminder(mDisplayedPendingPrescription.getPrescription());
                    getEditableItem().setHappenedAt(mDisplayedPendingPrescription.getTimestamp());
                }

                addFragment(createFragment());

                if (!mIsFirstPrescription) {
                    //make a fancy animation when moving towards next element
                    final Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_left);
                    final Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_right);

                    exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The enter animation starts only when the exit ends, so both play in
                            // sequence on the same container.
                            mMainContainer.startAnimation(enterAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mMainContainer.startAnimation(exitAnimation);
                }

                mIsFirstPrescription = false;

                result = true;
            }
        }

        return result;
    }

    /**
     * Picks the form by the editable item's log type: dose logs get EditDoseFragment and weight
     * logs get EditWeightFragment. Any other type yields null. Arguments come from
     * createFragmentArguments.
     */
    protected Fragment createFragment() {
        Fragment fragment = null;

        if (getEditableItem().isDoseLog()) {
            fragment = new EditDoseFragment();
        } else if (getEditableItem().isWeightLog()) {
            fragment = new EditWeightFragment();
        }

        if (fragment != null) {
            fragment.setArguments(createFragmentArguments());
        }

        return fragment;
    }

    private void clearPreviousData() {
        // Both the bundle and the editable item are reset, so the next entry starts from a fresh
        // item rather than the previous answer.
        resetMainBundle();
        resetEditableItem();
    }

    /**
     * Subclasses supply the loader, which decides which prescription types are listed.
     */
    public abstract PendingPrescriptionsLoader createLoader();

    protected void startLoader() {
        getSupportLoaderManager().restartLoader(LOADER_PRESCRIPTION_ID, null, this);
    }

    @Override
    public Loader<LinkedList<PendingPrescription>> onCreateLoader(int i, Bundle bundle) {
        PendingPrescriptionsLoader loader = null;

        // Only LOADER_PRESCRIPTION_ID produces a loader. Any other id returns null.
        switch (i) {
            case LOADER_PRESCRIPTION_ID:
                loader = createLoader();
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LinkedList<PendingPrescription>> loader, LinkedList<PendingPrescription> pendingPrescriptions) {
        // Each new load result starts again without the transition animation for its first card.
        mIsFirstPrescription = true;
        onPendingPrescriptionsLoaded(pendingPrescriptions);
    }

    @Override
    public void onLoaderReset(Loader<LinkedList<PendingPrescription>> loader) {

    }
}
