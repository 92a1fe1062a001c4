/*
 * Lets the user choose an exercise therapy for a prescription, either from a catalog read from the
 * greenDAO Therapy table for the current locale or by typing a custom name, and then edit notes,
 * sets, repetitions and a reminder. The screen has two modes: a catalog list with a body-part
 * spinner filter, and the form. onEditableItemLoaded picks the starting mode; catalog clicks, the
 * custom-name dialog and back presses switch between them. A child reminder fragment and an
 * optional video placeholder are added only when there is no saved state. Catalog visibility, the
 * selected therapy, the body-part list and the filter position are carried across recreation in
 * the saved state.
 */
package com.belbevan.ui.therapy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemSelected;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.Therapy;
import com.belbevan.model.greendao.TherapyDao;
import com.belbevan.model.greendao.TherapyItem;
import com.belbevan.model.reminder.OAReminder;
import com.belbevan.ui.common.fragments.base.AbstractEditFragment;
import com.belbevan.ui.common.fragments.base.AddNewDialogFragment;
import com.belbevan.ui.common.fragments.base.BaseDialogFragment;
import com.belbevan.ui.medication.ExpansibleFragmentStatus;
import com.belbevan.utils.StringUtils;
import com.belbevan.utils.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements IAddNewDialogListener so the dialog opened by onOtherClicked can report the typed
 * name to onValueTyped.
 */
public class EditTherapyPrescriptionFragment extends AbstractEditFragment<Prescription> implements AddNewDialogFragment.IAddNewDialogListener {
    @SuppressWarnings("unused")
    private static final String TAG = EditTherapyPrescriptionFragment.class.getSimpleName();
    /**
     * Stored in the argument bundle and removed again by onEvent when a dialog-dismissed event
     * arrives.
     */
    private static final String EXTRA_ORIGIN_TUTORIAL = "extra_origin_tutorial";
    private static final String EXTRA_BODY_PARTS = "extra_body_parts";
    private static final String EXTRA_SELECTED_FILTER = "extra_selected_filter";
    private static final String EXTRA_CATALOG_DISPLAYED = "extra_catalog_displayed";
    private static final String EXTRA_HAS_NO_THERAPIES = "extra_has_no_therapies";
    private static final String EXTRA_SELECTED_THERAPY = "extra_selected_therapy";
    private static final String WARNING_DIALOG_FRAGMENT_TAG = "warning_fragment_tag";
    private static final String REMINDER_FRAGMENT_TAG = "reminder_tag";
    private static final String VIDEO_FRAGMENT_TAG = "video_tag";
    private static final String ADD_CUSTOM_THERAPY_FRAGMENT_TAG = "add_custom_therapy_tag";
    /**
     * These fields are package-private because the view binder assigns them directly; they are
     * null after unbind.
     */
    @Bind(R.id.add_therapy_form_container) LinearLayout mFormContainer;
    @Bind(R.id.edit_therapy_name) EditText mNameEditText;
    @Bind(R.id.therapy_bodypart_filter) Spinner mBodypartFilter;
    @Bind(R.id.add_therapy_notes) EditText mNotesEditText;
    @Bind(R.id.add_therapy_repetitions) Spinner mRepetitionsSpinner;
    @Bind(R.id.add_therapy_sets) Spinner mSetsSpinner;
    @Bind(R.id.therapy_other_btn) Button mOtherButton;
    @Bind(R.id.therapy_catalog_list) ListView mCatalogList;
    CatalogAdapter mCatalogAdapter;
    /**
     * This is the same list object the catalog adapter filters in place, so it holds the rows
     * currently shown, not the full catalog.
     */
    List<Therapy> mTherapies;
    private ArrayList<String> mBodyParts = new ArrayList<>();
    private ArrayAdapter<String> mKeywordsAdapter;
    /**
     * null means not yet computed, which is why a boxed Boolean is used instead of boolean.
     */
    private Boolean mHasNoTherapies;
    /**
     * True only when the saved state recorded a visible catalog; onEditableItemLoaded resets it to
     * false the first time it takes the catalog branch.
     */
    private boolean mShowCatalogOnStart;
    /**
     * Non-null means the form holds a catalog therapy, which locks the name field in
     * showFormAndHideCatalog.
     */
    private Therapy mSelectedTherapy;

    /**
     * prescription must be non-null because isPersisted is called on it; its result is passed to
     * createArguments as the second argument.
     */
    public static EditTherapyPrescriptionFragment newInstance(Prescription prescription, boolean originTutorial) {
        EditTherapyPrescriptionFragment fragment = new EditTherapyPrescriptionFragment();
        Bundle args = createArguments(prescription, prescription.isPersisted());
        args.putBoolean(EXTRA_ORIGIN_TUTORIAL, originTutorial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addReminderFragment(savedInstanceState);
        prepareBodypartsFilter(savedInstanceState);
        prepareCatalog();
        readPreviousState(savedInstanceState);
        if (shouldDisplayWarning()) {
            showTherapyWarning();
        }
    }

    /**
     * Restores the body-part list and the selected position after a configuration change. The list
     * is rebuilt only when nothing usable was saved. A null saved list, or one holding at most the
     * default entry, triggers a fresh load, and the selection then stays at its default.
     */
    private void prepareBodypartsFilter(Bundle savedInstanceState) {
        // -1 stands for no saved selection, in which case the spinner keeps its default position.
        int selectedPosition = -1;
        if (savedInstanceState != null) {
            mBodyParts = savedInstanceState.getStringArrayList(EXTRA_BODY_PARTS);
            selectedPosition = savedInstanceState.getInt(EXTRA_SELECTED_FILTER, -1);
        }
        // The restored list may be null, or hold only the default entry if the loader had not
        // finished, so it is replaced by a fresh list before loading.
        if (mBodyParts == null || mBodyParts.size() <= 1) {
            mBodyParts = new ArrayList<>();
            fillBodyparts();
        }
        // The adapter wraps mBodyParts itself, so entries added to that list by the loader appear
        // once notifyDataSetChanged is called.
        mKeywordsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mBodyParts);
        mKeywordsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBodypartFilter.setAdapter(mKeywordsAdapter);
        // For example, a saved position 3 with a restored list of five entries selects the fourth
        // entry.
        if (selectedPosition != -1) {
            mBodypartFilter.setSelection(selectedPosition);
        }
    }

    @OnItemSelected(R.id.therapy_bodypart_filter)
    void onBodypartSelected(int position) {
        // Position 0 is the default entry that fillBodyparts adds first. An empty constraint makes
        // the filter publish the full original list.
        if (position == 0) {
            mCatalogAdapter.getFilter().filter("");
        } else {
            // Any other entry's text is used as the constraint and matched against therapy names
            // and keywords.
            mCatalogAdapter.getFilter().filter(mBodyParts.get(position));
        }
    }

    private void fillBodyparts() {
        mBodyParts.add(getString(R.string.filter_keywords_default));
        // restartLoader with id 1 replaces any earlier loader with that id, so onLoadFinished
        // receives a fresh result.
        getLoaderManager().restartLoader(1, null, mBodyPartsLoaderCallback);
    }

    private LoaderManager.LoaderCallbacks<?> mBodyPartsLoaderCallback = new LoaderManager.LoaderCallbacks<List<String>>() {

        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
            return new KeywordsLoader(getActivity());
        }

        // Replaces the entries after the default one in the same list the spinner adapter wraps,
        // so notifying the adapter is enough to show the loaded entries, and a reload adds no
        // duplicates. Null data leaves the list as it is.
        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
            if (data != null) {
                mBodyParts.subList(1, mBodyParts.size()).clear();
                mBodyParts.addAll(data);
                mKeywordsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {
        }
    };

    private void showTherapyWarning() {
        TherapyWarningDialogFragment fragment = TherapyWarningDialogFragment.newInstance();
        fragment.show(getChildFragmentManager(), WARNING_DIALOG_FRAGMENT_TAG);
    }

    private boolean shouldDisplayWarning() {
        return !TherapyWarningDialogFragment.warningAlreadyDismissed(getActivity());
    }

    public void readPreviousState(Bundle savedInstanceState) {
        // With no saved state, or no saved key, this is false, so a new fragment does not force
        // the catalog.
        mShowCatalogOnStart = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_CATALOG_DISPLAYED);
        // The containsKey check leaves mHasNoTherapies null when it was never computed, so
        // hasNoTherapiesForLocale queries again instead of trusting a default false.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_HAS_NO_THERAPIES)) {
            mHasNoTherapies = savedInstanceState.getBoolean(EXTRA_HAS_NO_THERAPIES);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SELECTED_THERAPY)) {
            mSelectedTherapy = savedInstanceState.getParcelable(EXTRA_SELECTED_THERAPY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume; setOnEditorActionListener replaces the
        // previous one, so listeners do not pile up.
        addEditTextListeners();
    }

    public void addEditTextListeners() {
        mNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION removes option flags so that only the action code
                // is compared. Returning false lets TextView still apply its default handling for
                // the action.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (TextUtils.isEmpty(mNameEditText.getText())) {
                            mNameEditText.setError(getString(R.string.validation_value_empty));
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isCatalogDisplayed reads the list's visibility, so the saved flag matches the mode on
        // screen.
        outState.putBoolean(EXTRA_CATALOG_DISPLAYED, isCatalogDisplayed());
        if (mHasNoTherapies != null) {
            outState.putBoolean(EXTRA_HAS_NO_THERAPIES, mHasNoTherapies);
        }
        if (mSelectedTherapy != null) {
            outState.putParcelable(EXTRA_SELECTED_THERAPY, mSelectedTherapy);
        }
        if (mBodyParts != null) {
            outState.putStringArrayList(EXTRA_BODY_PARTS, mBodyParts);
        }
        // getSelectedItemPosition returns -1 when nothing is selected, which is the same "no
        // selection" value that prepareBodypartsFilter checks.
        outState.putInt(EXTRA_SELECTED_FILTER, mBodypartFilter.getSelectedItemPosition());
    }

    public boolean isCatalogDisplayed() {
        return mCatalogList.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        mNameEditText.setOnFocusChangeListener(null);
        super.onDestroyView();
    }

    /**
     * Keeps a full copy of the therapies in mOriginalList and filters by rewriting mAdapterList.
     * mAdapterList is the caller's own list, so that list changes with each filter.
     */
    static class CatalogAdapter extends ArrayAdapter<Therapy> {
        private final List<Therapy> mOriginalList = new ArrayList<>();
        private final List<Therapy> mAdapterList;

        private Filter mCatalogFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new FilterResults();
                List<Therapy> resultList = new ArrayList<>();
                // An empty or null constraint publishes mOriginalList itself. publishResults can
                // then clear mAdapterList and copy from it because the two are separate lists.
                if (TextUtils.isEmpty(constraint)) {
                    filterResults.values = mOriginalList;
                    filterResults.count = mOriginalList.size();
                } else {
                    // Both sides are lowercased and passed through StringUtils.removeAccents
                    // before a substring test. For example, the constraint "Knee" becomes "knee"
                    // and matches a therapy named "Straight knee raise".
                    String constrainNoAccents = StringUtils.removeAccents(constraint.toString().toLowerCase());
                    if (constrainNoAccents != null) {
                        for (int i = 0; i < mOriginalList.size(); i++) {
                            Therapy therapy = mOriginalList.get(i);
                            if (StringUtils.removeAccents(therapy.getName().toLowerCase()).contains(constrainNoAccents)
                                    || StringUtils.removeAccents(therapy.getKeywords().toLowerCase()).contains(constrainNoAccents)) {
                                resultList.add(therapy);
                            }
                        }
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread. It swaps the contents of the list the
                // adapter displays and then notifies the views.
                mAdapterList.clear();
                mAdapterList.addAll((List<Therapy>) results.values);
                notifyDataSetChanged();
            }
        };

        public CatalogAdapter(Context context, List<Therapy> items) {
            super(context, 0, items);
            // ArrayAdapter keeps a reference to items rather than a copy, so clearing and
            // refilling mAdapterList changes what the adapter shows.
            mAdapterList = items;
            // This snapshot is taken once, so every later filter starts from the full set the
            // adapter was built with.
            mOriginalList.addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TherapyHolder holder;
            // New rows inflate the layout and cache their two child views in the tag; recycled
            // rows reuse the cached views instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_therapy, parent, false);
                holder = new TherapyHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.therapy_name);
                holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.therapy_thumbnail);
                convertView.setTag(holder);
            } else {
                holder = (TherapyHolder) convertView.getTag();
            }

            Therapy therapy = getItem(position);

            holder.nameTextView.setText(therapy.getName());
            // A target height of 0 keeps the image's aspect ratio at the therapy_video_width
            // width. The half_black color is shown while loading and when loading fails.
            Picasso.with(getContext())
                    .load(therapy.getImageUrl())
                    .placeholder(R.color.half_black)
                    .error(R.color.half_black)
                    .resize(getContext().getResources().getDimensionPixelSize(R.dimen.therapy_video_width), 0)
                    .into(holder.thumbnailImageView);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mCatalogFilter;
        }

        static class TherapyHolder {
            protected TextView nameTextView;
            protected ImageView thumbnailImageView;
        }
    }

    private void prepareCatalog() {
        // This list is handed to the adapter, which filters it in place afterwards.
        mTherapies = getTherapiesForCurrentLocale();
        mCatalogAdapter = new CatalogAdapter(getActivity(), mTherapies);
        mCatalogList.setAdapter(mCatalogAdapter);
    }

    private List<Therapy> getTherapiesForCurrentLocale() {
        QueryBuilder<Therapy> therapyQueryBuilder = OAGreenDao.getDaoSession(getActivity()).getTherapyDao().queryBuilder();
        // Only two locale codes are queried: "es" when the default locale equals Utils.ES_LOCALE,
        // and "en" otherwise. The list is loaded synchronously on the calling thread.
        therapyQueryBuilder.where(TherapyDao.Properties.Locale.eq(Locale.getDefault().equals(Utils.ES_LOCALE) ? "es" : "en"));
        return therapyQueryBuilder.build().forCurrentThread().list();
    }

    @SuppressLint("CommitTransaction")
    private void addReminderFragment(Bundle savedInstanceState) {
        // After recreation the child fragment manager restores the reminder and video fragments
        // itself, so they are added only on first creation to avoid duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction()
                    .replace(R.id.add_therapy_reminder_holder, EditTherapyReminderFragment.newInstance(getEditableItem().getReminder(), isEditMode()), REMINDER_FRAGMENT_TAG);
            // The video placeholder joins the same transaction, and only when the item has a
            // video.
            showVideoFragment(ft);
            ft.commit();
        }
    }

    /**
     * Used after a catalog pick, when the video placeholder has to be added in a transaction of
     * its own.
     */
    private void showVideoFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        showVideoFragment(ft);
        ft.commit();
    }

    private void showVideoFragment(FragmentTransaction ft) {
        if (shouldShowVideo()) {
            ft.replace(R.id.add_therapy_video_holder, VideoPlaceholderFragment.newInstance(getEditableItem().getTherapyItem(getActivity())), VIDEO_FRAGMENT_TAG);
        }
    }

    private boolean shouldShowVideo() {
        return getEditableItem().hasVideo(getActivity());
    }

    private EditTherapyReminderFragment getReminderFragment() {
        return (EditTherapyReminderFragment) getChildFragmentManager().findFragmentByTag(REMINDER_FRAGMENT_TAG);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_therapy;
    }

    @Override
    public boolean isValidForm(boolean showErrors) {
        // The only check is that the therapy name is not empty.
        return fillTherapyName(showErrors);
    }

    @Override
    protected Prescription createItem(boolean validate) {
        if (fillTherapyName(validate)) {
            getEditableItem().setNotes(mNotesEditText.getText().toString());
            // When the reminder child fragment cannot be found by its tag, the prescription's
            // reminder is set to null.
            OAReminder reminder = getReminderFragment() != null ? getReminderFragment().getReminder() : null;
            getEditableItem().setReminder(reminder);
            return getEditableItem();
        }
        return null;
    }

    private boolean fillTherapyName(boolean validate) {
        CharSequence therapyName = mNameEditText.getText();
        if (validate && TextUtils.isEmpty(therapyName)) {
            // The error is posted to the UI thread, and false is returned immediately without
            // waiting for it to be shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNameEditText.setError(getString(R.string.validation_value_empty));
                }
            });
            return false;
        }
        return true;
    }

    @Override
    protected void onEditableItemLoaded() {
        // The form is shown unless the saved state recorded a visible catalog or shouldShowForm is
        // false. For example, a fragment recreated while showing the catalog shows it again even
        // in edit mode.
        if (!mShowCatalogOnStart && shouldShowForm()) {
            mSelectedTherapy = getEditableItem().getTherapy(getActivity());
            fillTherapyFields();
            showFormAndHideCatalog();
        } else {
            mShowCatalogOnStart = false;
            hideFormAndShowCatalog();
        }
    }

    private boolean shouldShowForm() {
        // The form is shown directly when the locale has no catalog therapies, when editing, or
        // when the prescription already names a therapy.
        return hasNoTherapiesForLocale() || isEditMode() || !TextUtils.isEmpty(getEditableItem().getTherapyName(getActivity()));
    }

    /**
     * Computed once and cached, including across recreation through the saved state. It counts
     * only the rows the catalog query reads: "es" when the default locale equals Utils.ES_LOCALE,
     * "en" otherwise.
     */
    private boolean hasNoTherapiesForLocale() {
        if (mHasNoTherapies == null) {
            if (Locale.getDefault().equals(Utils.ES_LOCALE)) {
                mHasNoTherapies = OAGreenDao.getDaoSession(getActivity()).getTherapyDao().queryBuilder()
                        .where(TherapyDao.Properties.Locale.eq("es")).buildCount().forCurrentThread().count() == 0;
            } else {
                mHasNoTherapies = OAGreenDao.getDaoSession(getActivity()).getTherapyDao().queryBuilder()
                        .where(TherapyDao.Properties.Locale.eq("en")).buildCount().forCurrentThread().count() == 0;
            }
        }
        return mHasNoTherapies;
    }

    private void fillTherapyFields() {
        mNotesEditText.setText(getEditableItem().getNotes());
        mNameEditText.setText(getEditableItem().getTherapyName(getActivity()));
        TherapyItem item = getEditableItem().getTherapyItem(getActivity());
        if (item != null) {
            // Spinner positions are the count minus one, so 3 series selects position 2.
            mSetsSpinner.setSelection(item.getSeries() - 1);
            mRepetitionsSpinner.setSelection(item.getReps() - 1);
        }
    }

    private void showFormAndHideCatalog() {
        // ExpansibleFragmentStatus(false) is posted on the default EventBus when the form appears,
        // and true when the catalog appears.
        EventBus.getDefault().post(new ExpansibleFragmentStatus(false));
        mFormContainer.setVisibility(View.VISIBLE);
        mOtherButton.setVisibility(View.GONE);
        mCatalogList.setVisibility(View.GONE);
        mNameEditText.setVisibility(View.VISIBLE);
        mBodypartFilter.setVisibility(View.GONE);
        // Names from the catalog cannot be edited; a custom name stays editable.
        mNameEditText.setEnabled(!isCatalogTherapy());
    }

    private void hideFormAndShowCatalog() {
        EventBus.getDefault().post(new ExpansibleFragmentStatus(true));
        mFormContainer.setVisibility(View.GONE);
        mOtherButton.setVisibility(View.VISIBLE);
        mCatalogList.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the name field's space in the layout while the catalog
        // is shown.
        mNameEditText.setVisibility(View.INVISIBLE);
        mBodypartFilter.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        // The window token is null when the field is not attached, and then the keyboard step is
        // skipped.
        if (mNameEditText != null && mNameEditText.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
            mNameEditText.clearFocus();
        }
    }

    private boolean isCatalogTherapy() {
        return mSelectedTherapy != null;
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return Prescription.class;
    }

    /**
     * Reuses the prescription's existing TherapyItem if it has one and otherwise creates a new
     * one. It always returns a list with one item.
     */
    public List<TherapyItem> createTherapyItems() {
        List<TherapyItem> itemList = new ArrayList<>();
        TherapyItem item = getEditableItem().getTherapyItem(getActivity());
        if (item == null) {
            item = new TherapyItem();
        }
        item.setType("TherapyItem");
        item.setName(mNameEditText.getText().toString());
        // The spinner's displayed text is parsed as the count, so "10" becomes 10; text that is
        // not a number makes Integer.valueOf throw NumberFormatException.
        item.setReps(Integer.valueOf(mRepetitionsSpinner.getSelectedItem().toString()));
        item.setSeries(Integer.valueOf(mSetsSpinner.getSelectedItem().toString()));
        itemList.add(item);
        return itemList;
    }

    @OnClick(R.id.therapy_other_btn)
    void onOtherClicked() {
        AddNewDialogFragment fragment = AddNewDialogFragment.newInstance("", R.string.add_custom_therapy_title, false);
        fragment.setDialogListener(this);
        fragment.show(getChildFragmentManager(), ADD_CUSTOM_THERAPY_FRAGMENT_TAG);
    }

    @OnItemClick(R.id.therapy_catalog_list)
    void onCatalogClick(int position) {
        // Because mTherapies is the list the adapter filters, a position in the filtered list
        // picks the therapy that was actually clicked.
        mSelectedTherapy = mTherapies.get(position);
        onTherapySelected();
    }

    private void onTherapySelected() {
        // The catalog therapy's data is copied into the prescription first, because
        // fillTherapyFields reads its values back from the prescription.
        getEditableItem().updateFromTherapy(mSelectedTherapy);
        fillTherapyFields();
        showFormAndHideCatalog();
        showVideoFragment();
    }

    public void onEvent(BaseDialogFragment.DialogFragmentDismissedEvent event) {
        // EventBus delivers DialogFragmentDismissedEvent to this method by its name. Any dismissed
        // dialog removes the tutorial flag from the arguments.
        getArguments().remove(EXTRA_ORIGIN_TUTORIAL);
    }

    public boolean isBackHandledByFragment() {
        // Back returns from the form to the catalog only when creating a new prescription, the
        // form is showing and the locale has catalog therapies; the selection and the name are
        // cleared first. Returning false leaves back handling to the caller.
        if (!isEditMode() && !isCatalogDisplayed() && !hasNoTherapiesForLocale()) {
            mSelectedTherapy = null;
            mNameEditText.setText("");
            hideFormAndShowCatalog();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onValueTyped(CharSequence value) {
        // Clearing the catalog selection keeps the name field editable. The therapy items are
        // rebuilt from the typed name and the current spinner values.
        mSelectedTherapy = null;
        mNameEditText.setText(value);
        getEditableItem().setTherapyItems(createTherapyItems());
        mNameEditText.clearFocus();
        showFormAndHideCatalog();
        hideKeyboard();
    }

    @Override
    public void onDialogCanceled(String valueReturned) {
    }

}
