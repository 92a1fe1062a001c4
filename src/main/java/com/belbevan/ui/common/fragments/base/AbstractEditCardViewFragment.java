package com.belbevan.ui.common.fragments.base;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.reminder.AbstractReminderContainer;
import com.belbevan.ui.common.AbstractCardViewActivity;
import com.belbevan.ui.common.views.SimpleDatePickerDialogFragment;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.TextViewUtils;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public abstract class AbstractEditCardViewFragment<K extends AbstractReminderContainer> extends AbstractEditFragment<OALog> implements
        TextViewUtils.IClickableSpanContainer {
    private static final String TAG = AbstractEditCardViewFragment.class.getSimpleName();
    /**
     * Reminder container this log belongs to; null marks the log as spontaneous, and it is written
     * to saved state only when present.
     */
    K mReminder;
    /**
     * When true, a log dated today is labelled with the today string even if it comes from a
     * reminder.
     */
    private boolean mForceTimeDisplay;

    protected boolean forceTime() {
        return mForceTimeDisplay;
    }

    @Override
    public void onPause() {
        super.onPause();
        TextViewUtils.clearTextLineCache();
    }

    /**
     * Flags carried through arguments and saved state; mOriginNextDose stops getTime from adding
     * the clock-time suffix.
     */
    private boolean mOriginToday;
    private boolean mOriginNextDose;

    @Bind(R.id.form_main_text)
    protected TextView mTextContent;

    protected boolean isOriginNextDose() {
        return mOriginNextDose;
    }

    protected boolean isOriginTodayBox() {
        return mOriginToday;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mReminder != null) {
            outState.putParcelable("extra_reminder_container", mReminder);
        }
        outState.putBoolean("extra_force_time_display", mForceTimeDisplay);
        // Marks the bundle as saved state so that readArguments does not apply the reminder again
        // to an item that already went through that update.
        outState.putBoolean("extra_from_save_instance", true);
        outState.putBoolean("origin_today", mOriginToday);
        outState.putBoolean("origin_next_dose", mOriginNextDose);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cardview_main;
    }

    protected K getOAReminder() {
        return mReminder;
    }

    protected void enableYes() {
        EventBus.getDefault().post(AbstractCardViewActivity.YesUIOperation.enableYes());
    }

    protected void disableYes() {
        EventBus.getDefault().post(AbstractCardViewActivity.YesUIOperation.disableYes());
    }

    @Override
    protected Bundle readArguments(Bundle savedInstanceState) {
        // The superclass prefers saved state over the arguments and restores the editable item
        // first, so the item exists before the reminder is applied below.
        Bundle bundleToUse = super.readArguments(savedInstanceState);
        if (getEditableItem() != null) {
            getEditableItem().setType(getType());
        }
        if (bundleToUse != null) {
            mReminder = bundleToUse.getParcelable("extra_reminder_container");
            // Reminder data is copied into the item only from fresh arguments; a restored item was
            // saved after that copy had been made.
            if (mReminder != null && !bundleToUse.getBoolean("extra_from_save_instance", false)) {
                getEditableItem().updateFromHealthReminder(mReminder);
            }
            mForceTimeDisplay = bundleToUse.getBoolean("extra_force_time_display", false);
            mOriginToday = bundleToUse.getBoolean("origin_today", false);
            mOriginNextDose = bundleToUse.getBoolean("origin_next_dose", false);
        }
        // The previous log is queried only on first creation, not when the fragment is restored.
        if (savedInstanceState == null && shouldFetchPreviousLog()) {
            fetchPreviousLog();
        }
        return bundleToUse;
    }

    protected abstract boolean shouldFetchPreviousLog();

    private void fetchPreviousLog() {
        OALogDao dao = OAGreenDao.getDaoSession(getActivity()).getOALogDao();
        // Keeps logs of this type that are not deleted locally, sorts them newest first by
        // HappenedAt and limits the result to one row, so unique() returns that row or null when
        // there is none.
        OALog previous = dao.queryBuilder().where(OALogDao.Properties.Type.eq(getType()
                .toString()), OALogDao.Properties.IsDeletedLocally.eq(false)).orderDesc(OALogDao.Properties.HappenedAt).limit(1).build().unique();

        onPreviousLogLoaded(previous);
    }

    /**
     * Empty hook for subclasses; the argument may be null when no earlier log exists.
     */
    protected void onPreviousLogLoaded(OALog unique) {

    }

    @Override
    protected final OALog createItem(boolean validate) {
        if (getEditableItem() != null) {
            getEditableItem().touchTimestamps();
            getEditableItem().setType(getType());
            return validateAndCreate(validate);
        }
        return null;
    }

    protected abstract ILoggableItem.LOGGABLE_TYPE getType();

    protected abstract String createPhrase();

    @Override
    protected void onEditableItemLoaded() {
        if (getEditableItem() != null) {
            fillText();
        }
    }

    @Override
    public boolean isHintSpan(String urlString) {
        return false;
    }

    protected void onDateClicked() {
        if (isAdded()) {
            // The isAdded check keeps a detached fragment from using its fragment manager; the
            // picker opens on the item's current happenedAt.
            SimpleDatePickerDialogFragment datePickerDialog = SimpleDatePickerDialogFragment.newInstance(getEditableItem().getHappenedAt());
            datePickerDialog.show(getFragmentManager(), "date_picker_tag");
        }
    }

    /**
     * Date picker result: a future choice is clamped to the current moment, so picking tomorrow
     * stores now and a picked date never lands after the present.
     */
    public void onEventMainThread(DateTime selectedDate) {
        DateTime time = (selectedDate.isAfterNow() ? DateTime.now() : selectedDate);
        getEditableItem().setHappenedAt(time.getMillis());
        fillText();
    }

    /**
     * A new reminder container replaces the current one, which also makes isSpontaneousLog return
     * false.
     */
    public void onEventMainThread(K healthReminder) {
        this.mReminder = healthReminder;
        updateFromHealthReminder(mReminder);
    }

    protected void updateFromHealthReminder(K abstractReminderContainer) {
        if (getEditableItem() != null && abstractReminderContainer != null) {
            getEditableItem().updateFromHealthReminder(abstractReminderContainer);
            fillText();
        }
    }

    /**
     * Re-renders the sentence and updates the Yes action; isValidForm(false) checks validity
     * without asking for an explanation.
     */
    protected void fillText() {
        TextViewUtils.setTextViewHTML(mTextContent, createPhrase(), this);
        if (isValidForm(false)) {
            enableYes();
        } else {
            disableYes();
        }
    }

    protected boolean isSpontaneousLog() {
        return mReminder == null;
    }

    /**
     * Builds the date label plus an optional clock time, lowercased. For example, an entry from
     * yesterday at 8:05 for a reminder taken twice a day gives the yesterday string, a space, the
     * at_time string, a space and 8:05.
     */
    protected CharSequence getTime() {
        StringBuilder textToReturn = new StringBuilder();
        if (getEditableItem() != null) {
            if (OADateUtils.isToday(getEditableItem().getHappenedAt())) {
                // A reminder-driven log dated today gets no date word unless forceTime is set, so
                // the label can be empty or begin directly with the time suffix.
                if (isSpontaneousLog() || forceTime()) {
                    textToReturn.append(getString(R.string.today));
                }
            } else if (OADateUtils.isYesterday(getEditableItem().getHappenedAt())) {
                textToReturn.append(getString(R.string.yesterday));
            } else {
                textToReturn.append(DateUtils.getRelativeTimeSpanString(getEditableItem().getHappenedAt(), DateTimeUtils
                        .currentTimeMillis(), 0, getRelativeTimeFlags()));
            }
            // The clock time is added only when the reminder fires more than once a day, where the
            // day alone would not say which dose is meant.
            if (!isOriginNextDose() && getOAReminder() != null && getOAReminder().getReminder().getTimesPerDay() > 1) {
                textToReturn.append(" ").append(getString(R.string.at_time)).append(" ").append(DateTime.now().withMillis(getEditableItem()
                        .getHappenedAt()).toString("H:mm"));
            }
        }
        return textToReturn.toString().toLowerCase();
    }

    /**
     * Picks relative formatting. The cutoff is the start of the day six days ago; for example, on
     * a Wednesday the cutoff is midnight of the previous Thursday. Entries before that show a
     * date, and later entries show a weekday.
     */
    private int getRelativeTimeFlags() {
        int flags;
        DateTime happenedAt = DateTime.now().withMillis(getEditableItem().getHappenedAt());
        if (happenedAt.isBefore(DateTime.now().minusDays(6).withTimeAtStartOfDay())) {
            flags = DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags = DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        return flags;
    }

    private OALog validateAndCreate(boolean validate) {
        // With validate false the item is returned unchecked; with true it is returned only when
        // isValidForm(true) passes.
        return (getEditableItem() != null && (isValidForm(validate) || !validate) ? getEditableItem() : null);
    }

    @Override
    public boolean onSpanClicked(String urlString) {
        boolean handled = true;
        if (urlString.equals("oa://quantity")) {
            onQuantityClicked();
        } else if (urlString.equals("oa://when")) {
            onDateClicked();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Empty hook for subclasses that make the quantity link do something.
     */
    protected void onQuantityClicked() {

    }
}
