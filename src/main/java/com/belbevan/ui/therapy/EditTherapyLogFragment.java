/*
 * Backs the therapy logging screen. When its view is created, it restarts a loader that reads the
 * therapy prescriptions not deleted locally on a background thread and wraps each one. That
 * result, or a later list delivered through EventBus, replaces mWrapperList and posts an event
 * that enables the done button only if some wrapper is marked completed. Tapping the therapy span
 * in the phrase opens a selector dialog over the same list. The hosting activity reads the list
 * through getTherapyWrappers when the user confirms.
 */
package com.belbevan.ui.therapy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;
import com.belbevan.ui.common.AbstractCardViewActivity;
import com.belbevan.ui.common.fragments.base.AbstractEditCardViewFragment;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditTherapyLogFragment extends AbstractEditCardViewFragment<Prescription>
        implements LoaderManager.LoaderCallbacks<ArrayList<TherapyPrescriptionWrapper>> {

    @SuppressWarnings("unused")
    private static final String TAG = EditTherapyLogFragment.class.getSimpleName();

    /**
     * Null until the first load or event arrives; the activity reads this field directly.
     */
    ArrayList<TherapyPrescriptionWrapper> mWrapperList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTherapyList();
    }

    @Override
    protected String createPhrase() {
        // The therapy name fills the first placeholder and the time the second; edit mode picks a
        // wording for non-editable content.
        String format = isEditMode() ? getString(R.string.edit_therapy_spontaneous_non_editable) :
                getString(R.string.edit_therapy_spontaneous_editable_time);
        return String.format(format,
                getTherapy(),
                getTime());
    }

    private CharSequence getTherapy() {
        if (isEditMode()) {
            // The editable item needs the dao session to resolve the therapy name
            getEditableItem().__setDaoSession(OAGreenDao.getDaoSession(getActivity()));
            return getEditableItem().getTherapyName(getActivity());
        } else {
            // Outside edit mode no therapy is chosen yet, so a default label is shown.
            return getString(R.string.therapy_log_default);
        }
    }

    @Override
    protected ILoggableItem.LOGGABLE_TYPE getType() {
        return ILoggableItem.LOGGABLE_TYPE.THERAPY_LOG;
    }

    @Override
    protected boolean shouldFetchPreviousLog() {
        // Returning false tells the base class not to fetch a previous log.
        return false;
    }

    @Override
    public boolean isValidForm(boolean validate) {
        // Any form state is accepted; the done button is instead gated by the completed-therapy
        // check.
        return true;
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return Prescription.class;
    }

    private void initTherapyList() {
        // restartLoader drops any earlier result, so each newly created view reloads the list from
        // the database.
        getLoaderManager().restartLoader(0x00000007, null, this);
    }

    @Override
    public boolean onSpanClicked(String span) {
        // The base class gets the first chance at the span; only an unhandled therapy span opens
        // the picker.
        boolean handled = super.onSpanClicked(span);
        if (!handled) {
            if (!TextUtils.isEmpty(span)) {
                if (span.equals("oa://therapy")) {
                    onTherapyClicked();
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void onTherapyClicked() {
        // A null or empty list means no therapy prescription is loaded, so the user gets a warning
        // instead of an empty picker.
        if (mWrapperList == null || mWrapperList.isEmpty()) {
            // Show error message
            ToastUtils.showMessage(getActivity(),
                    R.string.warn_add_therapy,
                    ToastUtils.ToastStyle.ALERT);

        } else {
            TherapySelectorDialogFragment dialog = TherapySelectorDialogFragment
                    .newInstance(mWrapperList);
            dialog.show(getFragmentManager(), "medication_picker_tag");
        }
    }

    // EventBus callback with an updated therapy list
    @SuppressWarnings("unused")
    public void onEventMainThread(ArrayList<TherapyPrescriptionWrapper> wrapperList) {
        // Replaces the list as a whole and recomputes the done button state, just as a finished
        // load does.
        mWrapperList = wrapperList;
        onNewWrapperListReceived();
    }

    @Override
    public Loader<ArrayList<TherapyPrescriptionWrapper>> onCreateLoader(int id, Bundle args) {
        return new TherapyLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<TherapyPrescriptionWrapper>> loader, ArrayList<TherapyPrescriptionWrapper> wrapperList) {
        mWrapperList = wrapperList;
        onNewWrapperListReceived();
    }

    private void onNewWrapperListReceived() {
        // The done button is enabled only if at least one therapy is completed
        EventBus.getDefault().post(new AbstractCardViewActivity.DoneButtonStatusOperation(hasAtLeastOneTherapyCompletedToday()));
    }

    /**
     * Returns at the first completed wrapper; a null or empty list gives false.
     */
    private boolean hasAtLeastOneTherapyCompletedToday() {
        if (mWrapperList != null && !mWrapperList.isEmpty()) {
            for (int i = 0; i < mWrapperList.size(); i++) {
                if (mWrapperList.get(i).userCompleted) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Nothing is cleared here, so mWrapperList keeps the last delivered list.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<TherapyPrescriptionWrapper>> loader) {
    }

    public List<TherapyPrescriptionWrapper> getTherapyWrappers() {
        return mWrapperList;
    }

    /**
     * Being static, the loader holds no reference to the fragment and gets its database session
     * from the loader's own context.
     */
    private static class TherapyLoader extends AsyncTaskLoader<ArrayList<TherapyPrescriptionWrapper>> {

        public TherapyLoader(Context context) {
            super(context);
        }

        @Override
        public ArrayList<TherapyPrescriptionWrapper> loadInBackground() {
            List<Prescription> therapyPrescriptions = fetchTherapyPrescriptions();
            ArrayList<TherapyPrescriptionWrapper> wrapperList = new ArrayList<>();
            // An empty prescription list yields an empty, non-null wrapper list.
            for (int i = 0; i < therapyPrescriptions.size(); i++) {
                TherapyPrescriptionWrapper wrapper = new TherapyPrescriptionWrapper(therapyPrescriptions.get(i));
                wrapperList.add(wrapper);
            }
            return wrapperList;
        }

        private List<Prescription> fetchTherapyPrescriptions() {
            // forCurrentThread gives a query bound to the loader's background thread, since
            // greenDAO queries are tied to the thread that runs them.
            return OAGreenDao.getDaoSession(getContext())
                    .getPrescriptionDao()
                    .queryBuilder()
                    .where(PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.THERAPY),
                            // Fields that are not deleted locally
                            PrescriptionDao.Properties.IsDeletedLocally.eq(false))
                    .build()
                    .forCurrentThread()
                    .list();
        }

        @Override
        protected void onStartLoading() {
            // Forces a fresh load each time loading starts, even if a result was already
            // delivered.
            forceLoad();
        }
    }
}
