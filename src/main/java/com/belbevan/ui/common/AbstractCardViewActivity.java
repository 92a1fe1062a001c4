/*
 * Drives a card screen for logging one item. It shows a background, hosts a main edit fragment and
 * a notes fragment in one container, and lays out the Yes/No, Later/Done and Delete buttons
 * according to how the screen was opened. On a fresh start it reads intent extras. A reminder id
 * loads a Prescription from the database; no id gives the spontaneous layout with Done, plus
 * Delete for a saved item. On recreation the same state comes from the saved bundle and existing
 * fragments are reused. Subclasses supply the fragment and the done and delete actions, and each
 * user answer ends in onUserAnswerProcessed.
 */
package com.belbevan.ui.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.alarms.AlarmIntentService;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.reminder.AbstractReminderContainer;
import com.belbevan.ui.common.fragments.EditNotesFragment;
import com.belbevan.ui.common.fragments.base.AbstractEditFragment;
import com.belbevan.ui.common.fragments.base.BaseEditActivity;
import com.belbevan.ui.notification_landing.BaseYesNoPendingPrescriptionsActivity;
import com.belbevan.utils.FormUtils;

public abstract class AbstractCardViewActivity<T extends ILoggableItem, N extends AbstractReminderContainer, M extends AbstractEditFragment<T>> extends BaseEditActivity<T> {
    private static final String TAG = AbstractCardViewActivity.class.getSimpleName();

    /**
     * This key is shared by the intent extras, the saved state and the main fragment's arguments.
     */
    private static final String EXTRA_IS_ORIGIN_TODAY = "origin_today";

    private static final String EXTRA_IS_ORIGIN_NEXT_DOSE = "origin_next_dose";
    /**
     * When a reminder id is also given, this intent extra's timestamp is copied onto the item. A
     * value of -1 means the extra is absent.
     */
    private static final String EXTRA_HAPPENED_AT = "extra_triggered_at";
    private static final String EXTRA_BACKGROUND_POSITION = "bg_position";
    private static final String EXTRA_HIDE_LATER = "extra_hide_later";
    private static final String EXTRA_REMINDER_ID = "extra_reminder_id";
    private static final String STATE_REMINDER_CONTAINER = "reminder_container";
    private static final String EXTRA_REMINDER_CONTAINER = "extra_reminder_container";
    private static final String EXTRA_PARCELED_ITEM = "extra_parceled_item";
    private static final String EXTRA_NOTES = "extra_notes";
    /**
     * The action and extra sent to AlarmIntentService to schedule a later reminder.
     */
    private static final String ACTION_LATER_ALARM = "action_later_alarm";
    private static final String EXTRA_HEALTH_REMINDER_ID = "extra_health_reminder_id";
    /**
     * Both tags name fragments in form_fragment_container. Because replace is used, the edit form
     * (MAIN_TAG) and the notes editor (NOTES_TAG) show one at a time.
     */
    private static final String MAIN_TAG = "tab1_tag";
    private static final String NOTES_TAG = "tab2_tag";

    @Bind(R.id.form_yes)
    protected Button mYesButton;
    @Bind(R.id.form_yes_no_container)
    protected LinearLayout mYesNoContainer;
    @Bind(R.id.form_background)
    protected ImageView mBackgroundContainer;
    @Bind(R.id.form_later_done)
    protected Button mLaterDoneButton;
    @Bind(R.id.form_delete)
    protected Button mDeleteButton;
    @Bind(R.id.log_notes)
    protected CheckBox mNotesButton;

    /**
     * Index of the background that FormUtils chose. It is saved so that recreation reapplies the
     * same background.
     */
    private int mBackgroundPosition;
    /**
     * When set, the notification layout hides Later completely instead of relabelling it.
     */
    private boolean mHideLater;

    /**
     * Either origin flag forces the spontaneous layout even when a reminder is present, and makes
     * Later act as Yes.
     */
    private boolean mIsOriginToday;
    private boolean mIsOriginNextDose;

    /**
     * The reminder this log answers; null means the item is logged spontaneously. It is
     * parcelable, so it survives recreation.
     */
    private AbstractReminderContainer mAbstractReminderContainer;
    /**
     * Cached main-fragment arguments, built once and reused until resetMainBundle clears them.
     */
    Bundle mMainFragmentBundle;

    abstract protected void onDelete(T item);

    abstract protected Fragment instantiateFragment();

    abstract protected void onDone(T activeItem);

    /**
     * Lets subclasses that obtain the reminder another way set it. The buttons are then laid out
     * just as after a database load.
     */
    protected void setReminderContainer(N reminderContainer) {
        onNotificationHealthReminderOrigin(reminderContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cardview);
        setFullscrenBackground(savedInstanceState);
        readOriginFromNotification(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNotesButtonDrawable();
    }

    /**
     * While notes are open, the toggle shows the form icon. Otherwise it shows the notes selector,
     * checked if the item already has notes. This method never unchecks it.
     */
    private void setNotesButtonDrawable() {
        if (getNotesFragment() != null) {
            mNotesButton.setButtonDrawable(R.drawable.ic_form);
        } else {
            mNotesButton.setButtonDrawable(R.drawable.sel_notes_button);
            if (itemHasNotes()) {
                mNotesButton.setChecked(true);
            }
        }
    }

    /**
     * On a fresh start FormUtils picks a background and returns its position; on restore the saved
     * position is reapplied. Without the optional ImageView, the background is set on the activity
     * itself.
     */
    private void setFullscrenBackground(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mBackgroundPosition = mBackgroundContainer == null ?
                    FormUtils.seActivityBackground(this) : FormUtils.setFullscrenBackground(mBackgroundContainer);
        } else {
            int position = savedInstanceState.getInt(EXTRA_BACKGROUND_POSITION);
            mBackgroundPosition = mBackgroundContainer == null ?
                    FormUtils.seActivityBackground(this, position) : FormUtils.setFullscrenBackground(mBackgroundContainer, position);
        }
    }

    private void addFragment() {
        addFragment(getFragmentInstance());
    }

    /**
     * The transaction is skipped when the activity is finishing or destroyed, and a null fragment
     * is ignored. commitAllowingStateLoss lets the transaction run even after state has been
     * saved.
     */
    protected void addFragment(Fragment frag) {
        if (!isFinishing() && !isActivityDestroyed()) {
            if (frag != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.form_fragment_container, frag, MAIN_TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * isDestroyed exists only from API 17. Older devices get false here and rely on isFinishing
     * alone.
     */
    private boolean isActivityDestroyed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
    }

    /**
     * A subclass may return null from instantiateFragment; addFragment then adds nothing.
     */
    protected Fragment getFragmentInstance() {
        Fragment frag = instantiateFragment();
        if (frag != null) {
            frag.setArguments(createFragmentArguments());
        }
        return frag;
    }


    /**
     * Adds no items to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * When an item exists, readNotes first copies text from an open notes fragment onto it, so
     * unsaved notes go into the item.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAbstractReminderContainer != null)
            outState.putParcelable(STATE_REMINDER_CONTAINER, mAbstractReminderContainer);
        if (getEditableItem() != null) {
            readNotes();
            outState.putLong(EXTRA_HAPPENED_AT, getEditableItem().getHappenedAt());
        }
        outState.putInt(EXTRA_BACKGROUND_POSITION, mBackgroundPosition);
        outState.putBoolean(EXTRA_IS_ORIGIN_TODAY, mIsOriginToday);
        outState.putBoolean(EXTRA_IS_ORIGIN_NEXT_DOSE, mIsOriginNextDose);
        outState.putBoolean(EXTRA_HIDE_LATER, mHideLater);
    }

    /**
     * The restore path trusts the saved reminder: a non-null one replays onReminderReceived,
     * otherwise the spontaneous layout is shown. The fresh path reads intent extras. For example,
     * extras {extra_reminder_id=7, origin_today=true} load Prescription 7 but, since origin_today
     * is set, still show Done. No extras, or an id of -1, give the spontaneous layout.
     */
    private void readOriginFromNotification(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAbstractReminderContainer = savedInstanceState.getParcelable(STATE_REMINDER_CONTAINER);
            mIsOriginToday = savedInstanceState.getBoolean(EXTRA_IS_ORIGIN_TODAY, false);
            mIsOriginNextDose = savedInstanceState.getBoolean(EXTRA_IS_ORIGIN_NEXT_DOSE, false);
            mHideLater = savedInstanceState.getBoolean(EXTRA_HIDE_LATER, false);
            if (mAbstractReminderContainer != null) {
                onReminderReceived();
            } else {
                showSpontaneousLayout();
            }
        } else {
            Bundle extras = getIntent().getExtras();

            long healthReminderId = -1;
            if (extras != null) {
                mIsOriginToday = extras.getBoolean(EXTRA_IS_ORIGIN_TODAY, false);
                mIsOriginNextDose = extras.getBoolean(EXTRA_IS_ORIGIN_NEXT_DOSE, false);
                healthReminderId = extras.getLong(EXTRA_REMINDER_ID, -1);

                if (healthReminderId != -1) {
                    long happenedAt = extras.getLong(EXTRA_HAPPENED_AT, -1);
                    if (happenedAt != -1) {
                        // Sets the item's time to the one carried by the intent.
                        getEditableItem().setHappenedAt(happenedAt);
                    }
                    mHideLater = extras.getBoolean(EXTRA_HIDE_LATER, false);
                    fetchHealthReminder(healthReminderId);
                }
            }
            if (healthReminderId == -1) {
                showSpontaneousLayout();
            }
        }
    }

    /**
     * Hides Yes/No, shows Delete only for a saved item, and labels the button Done. Done is
     * enabled only if the main form validates. On a fresh start this runs before addFragment, so
     * no main fragment exists yet and Done starts disabled until a DoneButtonStatusOperation
     * arrives.
     */
    private void showSpontaneousLayout() {
        mYesNoContainer.setVisibility(View.GONE);
        mDeleteButton.setVisibility(getEditableItem().isPersisted() ? View.VISIBLE : View.GONE);
        mLaterDoneButton.setText(R.string.done);

        mLaterDoneButton.setEnabled(containsValidData());
    }

    /**
     * Shows Yes/No and hides Delete. Later is either hidden or labelled Later; its enabled state
     * is left unchanged.
     */
    protected void showFromNotificationLayout() {
        mYesNoContainer.setVisibility(View.VISIBLE);
        mDeleteButton.setVisibility(View.GONE);
        if (mHideLater) {
            mLaterDoneButton.setVisibility(View.GONE);
        } else {
            mLaterDoneButton.setText(R.string.cardview_later);
        }
    }

    /**
     * Later is told apart from Done by comparing the button label with the Later string, so the
     * label acts as the mode flag.
     */
    protected boolean isLaterDisplayed() {
        return mLaterDoneButton.getVisibility() == View.VISIBLE &&
                mLaterDoneButton.getText().equals(getString(R.string.cardview_later));
    }


    /**
     * Loads synchronously on the calling thread. If no row matches, the container stays null but
     * the layout still follows the origin flags, and Later then acts as Yes.
     */
    private void fetchHealthReminder(long healthReminderItemToLoadId) {
        AbstractReminderContainer result = OAGreenDao.getDaoSession(this).load(Prescription.class, healthReminderItemToLoadId);
        mAbstractReminderContainer = result;
        onReminderReceived();
    }

    private void onNotificationHealthReminderOrigin(N result) {
        mAbstractReminderContainer = result;
        onReminderReceived();
    }

    /**
     * Copies the reminder into the main bundle only if that bundle already exists, then chooses
     * the layout: an origin of today or next dose gives the spontaneous layout, anything else
     * gives the notification layout.
     */
    private void onReminderReceived() {
        addHealthReminderToMainBundle();
        if (mIsOriginToday || mIsOriginNextDose) {
            showSpontaneousLayout();
        } else {
            showFromNotificationLayout();
        }
    }

    /**
     * Makes createFragmentArguments rebuild from the current item and flags on its next call.
     */
    protected void resetMainBundle() {
        mMainFragmentBundle = null;
    }

    /**
     * The arguments are built only once, so later fragments get the values from the first build
     * unless resetMainBundle runs first. The reminder is added here because onReminderReceived can
     * run before this bundle exists.
     */
    protected Bundle createFragmentArguments() {
        if (mMainFragmentBundle == null) {
            mMainFragmentBundle = new Bundle();
            if (getEditableItem() != null) {
                mMainFragmentBundle.putParcelable(EXTRA_PARCELED_ITEM, getEditableItem());
            }
            mMainFragmentBundle.putBoolean(EXTRA_IS_ORIGIN_TODAY, mIsOriginToday);
            mMainFragmentBundle.putBoolean(EXTRA_IS_ORIGIN_NEXT_DOSE, mIsOriginNextDose);
            addHealthReminderToMainBundle();
            return mMainFragmentBundle;
        }
        return mMainFragmentBundle;
    }

    /**
     * The fragment under MAIN_TAG is cast to M without a check; the result is null when none is
     * found.
     */
    @SuppressWarnings("unchecked")
    protected M getMainFragment() {
        return (M) getSupportFragmentManager().findFragmentByTag(MAIN_TAG);
    }

    private void addHealthReminderToMainBundle() {
        if (mAbstractReminderContainer != null && mMainFragmentBundle != null) {
            mMainFragmentBundle.putParcelable(EXTRA_REMINDER_CONTAINER, mAbstractReminderContainer);
        }
    }


    /**
     * With no reminder, or when opened from today or next dose, the button means Done and saves
     * through onYesClicked. Otherwise it asks the alarm service to remind later and reports LATER
     * without saving the item.
     */
    @OnClick(R.id.form_later_done)
    protected void onLaterClicked() {
        if (mAbstractReminderContainer == null || (mIsOriginToday || mIsOriginNextDose)) {
            onYesClicked();
            return;
        }
        scheduleLater();
        onUserAnswerProcessed(BaseYesNoPendingPrescriptionsActivity.USER_ACTION.LATER);
    }

    /**
     * Needs a non-null reminder, which onLaterClicked checks before calling this.
     */
    private void scheduleLater() {
        Intent intent = new Intent(this, AlarmIntentService.class);
        intent.setAction(ACTION_LATER_ALARM);
        intent.putExtra(EXTRA_HEALTH_REMINDER_ID, mAbstractReminderContainer.getId());
        startService(intent);
    }

    /**
     * Reports NO without saving or changing the item.
     */
    @OnClick(R.id.form_no)
    protected void onNoClicked() {
        onUserAnswerProcessed(BaseYesNoPendingPrescriptionsActivity.USER_ACTION.NO);
    }

    /**
     * Does nothing when there is no main fragment, or when the fields yield null, so the screen
     * stays open. Otherwise the fields are merged into the edited item, its timestamps are
     * refreshed and notes are pulled in. onDone receives the item before the answer is reported.
     */
    @OnClick(R.id.form_yes)
    protected void onYesClicked() {
        if (getMainFragment() != null) {
            T mainItem = getMainFragment().createItemFromFields();
            if (mainItem == null) {
                return;
            }
            getEditableItem().update(mainItem);
            getEditableItem().touchTimestamps();
            readNotes();
            onDone(getEditableItem());
            onUserAnswerProcessed(BaseYesNoPendingPrescriptionsActivity.USER_ACTION.YES);
        }
    }

    private EditNotesFragment getNotesFragment() {
        return (EditNotesFragment) getSupportFragmentManager().findFragmentByTag(NOTES_TAG);
    }

    /**
     * Only a saved item is deleted, and its timestamps are touched before onDelete sees it. An
     * unsaved item just closes the screen.
     */
    @OnClick(R.id.form_delete)
    protected void onDeleteClicked() {
        if (getEditableItem() != null && getEditableItem().isPersisted()) {
            getEditableItem().touchTimestamps();
            onDelete(getEditableItem());
        }
        finish();
    }

    /**
     * With notes open, Back saves their text to the item, resets the toggle to the notes selector
     * (checked when notes are non-empty), and lets the default Back pop the notes fragment. When
     * Later is showing, Back counts as Later. Otherwise it is the default Back.
     */
    @Override
    public void onBackPressed() {
        if (readNotes()) {
            mNotesButton.setButtonDrawable(R.drawable.sel_notes_button);
            mNotesButton.setChecked(itemHasNotes());
            super.onBackPressed();
        } else if (isLaterDisplayed()) {
            onLaterClicked();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only if a notes fragment was open, which is how onBackPressed knows Back is
     * closing notes.
     */
    protected boolean readNotes() {
        boolean result = false;
        if (getNotesFragment() != null) {
            getEditableItem().setNotes(getNotesFragment().getNotes().toString());
            result = true;
        }
        return result;
    }

    /**
     * A tap while notes are open acts like Back, so the notes are saved and the form returns. The
     * analytics event is logged in both cases.
     */
    @OnClick(R.id.log_notes)
    protected void onNotesClicked(CheckBox button) {
        if (getNotesFragment() != null) {
            onBackPressed();
        } else {
            mNotesButton.setButtonDrawable(R.drawable.ic_form);
            showNotesFragment();
        }
        logAnalyticsEvent("Notes", "Action");
    }

    /**
     * Guards against adding notes twice. Unlike addFragment, this adds the transaction to the back
     * stack, so Back returns to the main form.
     */
    private void showNotesFragment() {
        if (isFinishing() || getNotesFragment() != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.form_fragment_container, createNotesFragment(), NOTES_TAG)
                .commit();
    }

    private Fragment createNotesFragment() {
        EditNotesFragment frag = new EditNotesFragment();
        frag.setArguments(getNotesBundle());
        return frag;
    }

    /**
     * Passes the current notes under EXTRA_NOTES, or an empty bundle when there is no item.
     */
    protected Bundle getNotesBundle() {
        Bundle args = new Bundle();
        if (getEditableItem() != null) {
            args.putString(EXTRA_NOTES, getEditableItem().getNotes());
        }
        return args;
    }

    /**
     * Returns false while the main fragment is not attached.
     */
    private boolean containsValidData() {
        return getMainFragment() != null && getMainFragment().isValidForm(false);
    }

    /** Called once the user has answered; finishes the activity by default. */
    protected void onUserAnswerProcessed(BaseYesNoPendingPrescriptionsActivity.USER_ACTION action) {
        finish();
    }

    /**
     * Null or empty notes count as having none.
     */
    private boolean itemHasNotes() {
        return getEditableItem() != null && !TextUtils.isEmpty(getEditableItem().getNotes());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(YesUIOperation yesUIOperation) {
        mYesButton.setEnabled(yesUIOperation.isEnabled);
        mLaterDoneButton.setEnabled(yesUIOperation.isEnabled);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DoneButtonStatusOperation doneButtonStatusOperation) {
        mLaterDoneButton.setEnabled(doneButtonStatusOperation.enabled);
    }

    /**
     * Can be built only through enableYes or disableYes, since the constructor is private. The
     * handler above reads its package-private flag directly.
     */
    public static class YesUIOperation {
        boolean isEnabled;

        public static YesUIOperation enableYes() {
            return new YesUIOperation(true);
        }

        /**
         * Yields isEnabled false, which disables both buttons.
         */
        public static YesUIOperation disableYes() {
            return new YesUIOperation(false);
        }

        private YesUIOperation(boolean enabled) {
            isEnabled = enabled;
        }
    }

    /**
     * Carries the new enabled state for Later/Done; the public constructor lets any sender build
     * one.
     */
    public static class DoneButtonStatusOperation {
        final boolean enabled;

        public DoneButtonStatusOperation(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
