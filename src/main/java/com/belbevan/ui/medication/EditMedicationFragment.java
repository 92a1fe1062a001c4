/*
 * Lets the user pick a medication for a prescription reminder, either from the local MEDICATION
 * table through an autocomplete field or as a free-text custom entry, and then choose its form and
 * quantity. Typing runs a LIKE query through the cursor adapter. Choosing a row loads the
 * Medication asynchronously and copies it into the editable Prescription, while the button or the
 * keyboard's done action creates a custom entry. The fragment switches between an expanded search
 * state and a shrunk state that shows the form and quantity rows, and reports selection or removal
 * to the host activity through OnMedicationReminderChangedListener. createItem writes the spinner
 * choices back into the item before returning it.
 */
package com.belbevan.ui.medication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.IEditableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Medication;
import com.belbevan.model.greendao.MedicationDao;
import com.belbevan.model.greendao.MedicationForm;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.medications.MedicationFormManager;
import com.belbevan.model.medications.MedicationManager;
import com.belbevan.ui.common.adapters.SpinnerArrayAdapter;
import com.belbevan.ui.common.fragments.base.AbstractEditFragment;
import com.belbevan.ui.common.views.NoDefaultSpinner;
import com.belbevan.ui.common.views.SearchAutocompleteTextView;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class EditMedicationFragment extends AbstractEditFragment<Prescription> {

    private static final String TAG = EditMedicationFragment.class.getSimpleName();
    @Bind(R.id.add_medication_name) SearchAutocompleteTextView mMedicationNameAutocomplete;
    @Bind(R.id.add_medication_other_btn) Button mCreateOtherButton;
    @Bind(R.id.add_medication_formulation) TextView mFormulationTextView;
    @Bind(R.id.add_medication_other_form) NoDefaultSpinner mOtherFormSpinner;
    @Bind(R.id.add_medication_quantity) NoDefaultSpinner mQuantitySpinner;
    @Bind(R.id.add_medication_container) LinearLayout mWindowContainer;
    @Bind(R.id.add_medication_formulation_container) LinearLayout mFormulationContainer;
    @Bind(R.id.add_medication_other_form_container) LinearLayout mOtherFormContainer;
    @Bind(R.id.add_medication_quantity_container) LinearLayout mQuantityContainer;
    /**
     * Values backing the quantity spinner, index for index with mQuantityAdapter.
     * createQuantityAdapterFromMedication rebuilds it, and it is null until that first runs.
     */
    double[] mQuantitiesOffered;
    SpinnerArrayAdapter<CharSequence> mQuantityAdapter;
    /**
     * Sorted copy of the localized form names shown by the other-form spinner. Its order differs
     * from the manager's arrays, so positions in it are never used as indexes into them.
     */
    private String[] mSortedLocalizedFormArray;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnMedicationReminderChangedListener mListener;
    private MedicationSimpleCursorAdapter mMedicationsAdapter;
    private AdapterView.OnItemClickListener mOnMedicationSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The tag is the row id stored as a Long by MedicationSimpleCursorAdapter.bindView,
            // unboxed here. The id argument from the callback is not used.
            long itemId = (long) view.getTag();
            loadMedicationAndNotify(itemId);
        }
    };
    private AdapterView.OnItemSelectedListener mOnOtherFormSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Units are saved first so that fillQuantity builds its values and labels from the
            // newly chosen form.
            saveUnitsFromOtherForm();
            fillQuantity();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private View.OnFocusChangeListener mOnFocusAutocompleteListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus on the field opens the search state, and losing focus returns to the form and
            // quantity rows.
            if (hasFocus) {
                expandFragment();
            } else {
                shrinkFragment();
            }
        }
    };

    private TextWatcher mMedicationRemovedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Precedence makes this isEmpty(s) || (text differs from the item's name && mListener
            // != null). For example, a stored name 'Abcd' edited to 'Abc' differs, so the removal
            // is reported.
            boolean mustDetectReminderRemoved = TextUtils.isEmpty(s) || !s.toString().equals(getEditableItem()
                    .getHumanName(getActivity())) && mListener != null;
            if (mustDetectReminderRemoved) {
                expandFragment();
                disableCreateButton();
                mListener.onMedicationReminderRemoved();
                // The watcher detaches itself so the removal is reported once. shrinkFragment
                // attaches it again after the next selection.
                mMedicationNameAutocomplete.removeTextChangedListener(this);
            }
        }
    };

    public static EditMedicationFragment newInstance(Prescription medication) {
        EditMedicationFragment fragment = new EditMedicationFragment();
        fragment.setArguments(createArguments(medication, medication.isPersisted()));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both init calls use the bound view fields, so they run after super.onCreateView.
        // initAutocomplete comes first because its fetchFormData call fills
        // mSortedLocalizedFormArray for the spinner.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initAutocomplete();
        initOtherFormSpinner();
        // This is the same mode expandFragment sets; shrinkFragment switches to ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because it is given the created root view and the
        // button.
        mMedicationNameAutocomplete.enableDynamicDropdownHeight(view, mCreateOtherButton);
    }

    private void initOtherFormSpinner() {

        // Falls back to a single empty entry when no form names are available, so the spinner
        // always gets an adapter.
        ArrayAdapter<String> otherFormAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,
                mSortedLocalizedFormArray != null ? mSortedLocalizedFormArray :
                        new String[]{""});
        otherFormAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOtherFormSpinner.setAdapter(otherFormAdapter);
        mOtherFormSpinner.setOnItemSelectedListener(mOnOtherFormSelected);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_medication;
    }

    public void initAutocomplete() {

        // Must run before initOtherFormSpinner reads the sorted names.
        fetchFormData();
        mMedicationsAdapter = new MedicationSimpleCursorAdapter(getActivity());
        mMedicationNameAutocomplete.setAdapter(mMedicationsAdapter);
        // The adapter's Filter calls runQuery on its worker thread each time the typed text
        // changes.
        mMedicationsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence str) {
                return getCursor(str);
            }
        });
        // Picking a row puts the drug name into the field rather than the row cursor's toString.
        mMedicationsAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cur) {
                int index = cur.getColumnIndex(MedicationDao.Properties.Drugname.columnName);
                return cur.getString(index);
            }
        });

        mMedicationNameAutocomplete.setOnItemClickListener(mOnMedicationSelectedListener);
        mMedicationNameAutocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with fewer characters than the threshold shows an error and consumes the
                // action. For example, with a threshold of 3, 'as' is rejected. Otherwise a custom
                // entry is attempted, and returning false lets the default done handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mMedicationNameAutocomplete.getText().length() < mMedicationNameAutocomplete.getThreshold()) {
                        showMedicationError(R.string.validation_medication_too_short);
                        return true;
                    }
                    onAddMedicationClicked();
                }
                return false;
            }
        });
        mMedicationNameAutocomplete.setOnFocusChangeListener(mOnFocusAutocompleteListener);
        // Sets the button's visibility and label for the item's current medication.
        showCreateOtherButton();
    }

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView so focus changes during teardown no longer reach
        // expandFragment or shrinkFragment.
        mMedicationNameAutocomplete.setOnFocusChangeListener(null);
        super.onDestroyView();
    }

    /**
     * Returns a cursor over MEDICATION rows whose drug name starts with the text or has a later
     * word starting with it, ordered by id ascending. It also enables the create button only once
     * the text reaches the threshold.
     */
    private Cursor getCursor(final CharSequence str) {

        // The button update is posted to the UI thread because this method is reached from the
        // filter's worker thread. isAdded skips the update once the fragment is detached.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (isAdded()) {
                    mCreateOtherButton.setEnabled(str != null && str.length() >= mMedicationNameAutocomplete.getThreshold
                            ());
                }
            }
        });

        String select = MedicationDao.Properties.Drugname.columnName + " LIKE ? or " + MedicationDao.Properties.Drugname
                .columnName + " LIKE ?";
        // For example, 'asp' gives 'asp%', where the name starts with it, and '% asp%', where a
        // word after a space starts with it. The text is passed as bound arguments rather than
        // inserted into the SQL string.
        String[] selectArgs = {str + "%", "% " + str + "%"};
        String[] contactsProjection = {MedicationDao.Properties.Id.columnName, MedicationDao.Properties.Drugname
                .columnName, MedicationDao.Properties.Shortname.columnName, MedicationDao.Properties.Dosage
                .columnName, MedicationDao.Properties.Form.columnName};

        SQLiteDatabase db = OAGreenDao.getDaoSession(getActivity()).getDatabase();
        return db.query("MEDICATION", contactsProjection, select, selectArgs, null, null, MedicationDao
                .Properties.Id.columnName + " ASC");
    }

    @Override
    protected Class<? extends IEditableItem> getEditableItemClass() {
        return OALog.class;
    }

    private void setMedicationText(CharSequence newValue) {
        // Detaching the adapter while the text is set keeps setText from starting a filter and
        // opening the dropdown. The adapter is reattached afterwards.
        mMedicationNameAutocomplete.setAdapter(null);
        mMedicationNameAutocomplete.setText(newValue);
        mMedicationNameAutocomplete.setAdapter(mMedicationsAdapter);
    }

    @Override
    protected void onEditableItemLoaded() {
        // An item that already names a medication opens shrunk, with the layout chosen by whether
        // that name is found in the MEDICATION table. An item with no medication opens the search
        // state.
        if (!TextUtils.isEmpty(getEditableItem().getMedication())) {
            setMedicationText(getEditableItem().getHumanName(getActivity()));

            shrinkFragment();

            if (TextUtils.isEmpty(getEditableItem().getMedication()) || MedicationManager.loadMedication(getActivity
                    (), getEditableItem().getMedication()) == null) {
                displayOtherLayout();
            } else {
                displayMedicationFromDBLayout();
            }
        } else {
            expandFragment();
        }
    }

    @Override
    public Prescription createItem(boolean validate) {

        // fillMedication only validates the typed name. Custom entries additionally get their form
        // saved and, for new items, a duplicate check.
        boolean validationSucceeded = fillMedication(validate);
        if (isOtherMedication()) {
            saveUnitsFromOtherForm();
            // In edit mode an existing reminder with this name does not fail validation.
            if (!isEditMode() && MedicationManager.medicationReminderAlreadyExists(getActivity(), getEditableItem()
                    .getMedication())) {
                if (validate) {
                    warnMedicationAlreadyExists(mMedicationNameAutocomplete.getText());
                }
                validationSucceeded = false;
            }
        }
        // Quantity is written whether or not validation failed, so the item reflects the spinner
        // in both outcomes.
        saveQuantity();

        // Returns null only when validation was requested and failed. With validate false, the
        // item is returned whatever it holds.
        return validate && !validationSucceeded ? null : getEditableItem();
    }

    private boolean isOtherMedication() {
        // Any name not found in the MEDICATION table counts as a custom medication. This is a
        // database lookup on every call.
        return MedicationManager.loadMedication(getActivity(), getEditableItem().getMedication()) == null;
    }

    private void saveUnits(String unitsFullName) {
        // Looks the form up by its internal name. If none matches, the item's current form is left
        // as it is.
        MedicationForm medicationForm = MedicationFormManager.getMedicationFormByName(getActivity(), unitsFullName);
        if (medicationForm != null) {
            getEditableItem().setMedicationForm(medicationForm);
        }
    }

    private void saveUnitsFromOtherForm() {

        if (mOtherFormSpinner.getSelectedValue() != null) {
            // The spinner shows a sorted copy, so its position cannot be used. The displayed text
            // is searched for in the unsorted localized array, and that index is read from the
            // parallel internal-name array. Text that is not found (-1) saves nothing.
            int selectedValuePosition = ArrayUtils.indexOf(MedicationFormManager.getHumanMedicationFormNames
                    (getActivity()), mOtherFormSpinner.getSelectedValue().toString());
            if (selectedValuePosition != -1) {
                saveUnits(MedicationFormManager.getMedicationFormNames(getActivity())[selectedValuePosition]);
            }
        } else {
            saveUnits("");
        }
        // Stores the custom name again together with the form that is now current.
        updateOtherMedication(mMedicationNameAutocomplete.getText());
    }

    private void saveQuantity() {
        // Takes the offered value at the user's pick. Without a pick it keeps the item's dose,
        // capped by readQuantityFromEditableItem. String.valueOf on a double writes, for example,
        // 2 as '2.0'.
        String amountToSave = String.valueOf(mQuantitySpinner.userHasSelectedValue() ? mQuantitiesOffered[mQuantitySpinner.getSelectedItemPosition()] :
                readQuantityFromEditableItem());
        getEditableItem().setAmount(amountToSave);
    }

    @Override
    protected boolean shouldSaveItemOnRotation() {
        // There is nothing worth restoring after rotation until a medication is set.
        return super.shouldSaveItemOnRotation() && !TextUtils.isEmpty(getEditableItem().getMedication());
    }

    @Override
    public boolean isValidForm(boolean showErrors) {
        // Only the name is checked here; form and quantity are not validated.
        return fillMedication(showErrors);
    }

    private boolean fillMedication(boolean validate) {
        boolean allFieldsOk;
        // Without validation the form counts as valid and no error display is touched.
        if (!validate) {
            allFieldsOk = true;
        } else {
            final CharSequence medicationName = mMedicationNameAutocomplete.getText();
            if (!TextUtils.isEmpty(medicationName)) {
                // Persisted items skip the duplicate check. For new items, a matching reminder
                // makes the name invalid.
                allFieldsOk = getEditableItem().isPersisted() || !MedicationManager
                        .medicationReminderAlreadyExists(getActivity(), medicationName);
                if (allFieldsOk) {
                    // Error updates go through runOnUiThread, which runs them at once on the main
                    // thread and queues them from any other thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mMedicationNameAutocomplete.setError(null);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            showMedicationError(R.string.validation_medication_duplicated);
                        }
                    });
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showMedicationError(R.string.validation_value_empty);
                    }
                });
                allFieldsOk = false;
            }
        }
        return allFieldsOk;
    }

    protected void showMedicationError(int msgResId) {
        mMedicationNameAutocomplete.setError(getString(msgResId));
    }

    @OnClick(R.id.add_medication_other_btn)
    void onAddMedicationClicked() {
        if (!TextUtils.isEmpty(mMedicationNameAutocomplete.getText())) {
            // A name that already has a reminder only shows a warning. Otherwise it becomes a
            // custom medication, subject to validateCustomMedication.
            if (MedicationManager.medicationReminderAlreadyExists(getActivity(), mMedicationNameAutocomplete.getText())) {
                warnMedicationAlreadyExists(mMedicationNameAutocomplete.getText());
            } else {
                onOtherMedicationSelected(mMedicationNameAutocomplete.getText().toString());
            }
        } else {
            showMedicationError(R.string.validation_value_empty);
        }
    }

    private void loadMedicationAndNotify(long itemId) {
        // The load runs on greenDAO's async session, whose completion callback arrives off the
        // main thread. The result is therefore handed to onMedicationLoaded through runOnUiThread.
        AsyncSession asyncSession = OAGreenDao.getDaoSession(getActivity()).startAsyncSession();
        asyncSession.setListener(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(final AsyncOperation operation) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        onMedicationLoaded((Medication) operation.getResult());
                    }
                });
            }
        });
        asyncSession.load(Medication.class, itemId);
    }

    private void onMedicationLoaded(Medication medication) {
        // A null result, meaning no row for the id, is ignored and the field keeps its text.
        if (medication != null) {
            // Prescriptions store the full name (updateFromMedication), so that is what is checked;
            // the message shows the short name.
            if (MedicationManager.medicationReminderAlreadyExists(getActivity(), medication.getFullname())) {
                warnMedicationAlreadyExists(medication.getShortname());
            } else {
                // Copies the medication into the item and derives its API units before the name,
                // layout and listener are updated, so each of those sees the new data.
                getEditableItem().updateFromMedication(medication);
                getEditableItem().fillApiUnits(getActivity());
                getEditableItem().setAmount("1");//Default amount is 1
                setMedicationText(getEditableItem().getHumanName(getActivity()));
                displayMedicationFromDBLayout();
                shrinkFragment();
                if (mListener != null) {
                    mListener.onMedicationReminderSelected(getEditableItem());
                }
            }
        }
    }

    private void warnMedicationAlreadyExists(CharSequence medication) {
        ToastUtils.showMessage(getActivity(), String.format(getString(R.string
                .medication_already_exists), medication), ToastUtils.ToastStyle.ALERT);
    }

    private void displayMedicationFromDBLayout() {
        // A database medication has a fixed form, so the editable form row is hidden and the form
        // is shown as text instead.
        mOtherFormContainer.setVisibility(View.GONE);
        fillQuantity();
        fillForm();
    }

    private void fillQuantity() {
        // The adapter is rebuilt first because readQuantityFromEditableItem caps the dose with the
        // last value of the array it creates. The spinner then shows the current dose as text
        // until the user picks a value.
        mQuantityContainer.setVisibility(View.VISIBLE);
        createQuantityAdapterFromMedication();
        mQuantitySpinner.setTextToDisplay(MedicationFormManager.getHumanUnitsFormatted(getActivity(),
                getEditableItem().getForm(), readQuantityFromEditableItem()));
        mQuantitySpinner.showTextToDisplay();
        mQuantitySpinner.setAdapter(mQuantityAdapter);
    }

    private double readQuantityFromEditableItem() {
        // An empty dose reads as 1.0. Otherwise the dose is capped by the last offered value; for
        // example, offered values [0.5, 1, 2] and a dose of '5' give 2.0. With no offered values
        // yet there is no cap. A non-numeric dose makes Double.valueOf throw
        // NumberFormatException.
        return TextUtils.isEmpty(getEditableItem().getHumanDose()) ? Double.valueOf("1").doubleValue()
                : Math.min(Double.valueOf(getEditableItem().getHumanDose()).doubleValue(), mQuantitiesOffered != null ?
                mQuantitiesOffered[mQuantitiesOffered.length - 1] : Double.MAX_VALUE);
    }

    private void createQuantityAdapterFromMedication() {
        // Values come from the form named by the item's units, or from
        // MedicationFormManager.DEFAULT_VALUES when no form matches. Each label is formatted with
        // the item's form, in the same way as the spinner's placeholder text.
        final MedicationForm medicationForm = MedicationFormManager.getMedicationFormByName(getActivity(),
                (getEditableItem().getUnits()));
        if (medicationForm != null) {
            mQuantitiesOffered = medicationForm.getValuesAsDoubles();
        } else {
            mQuantitiesOffered = MedicationFormManager.DEFAULT_VALUES;
        }
        CharSequence[] quantitiesToOfferAsText = new CharSequence[mQuantitiesOffered.length];
        for (int i = 0; i < mQuantitiesOffered.length; i++) {
            quantitiesToOfferAsText[i] = MedicationFormManager.getHumanUnitsFormatted(getActivity(),
                    getEditableItem().getForm(), mQuantitiesOffered[i]);
        }
        mQuantityAdapter = new SpinnerArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                quantitiesToOfferAsText);
        mQuantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * In the shrunk state the keyboard and create button are hidden, the containers are sized to
     * their content, and the form and quantity rows are visible.
     */
    private void shrinkFragment() {
        if (isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            hideKeyboard();
            hideCreateOtherButton();
            mWindowContainer.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            ((View) mWindowContainer.getParent()).getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            alterSpinnerVisibility(View.VISIBLE);
            mMedicationNameAutocomplete.clearDrawable();
            // New items get the removal watcher back. Removing it first keeps it from being
            // registered twice when shrink runs repeatedly.
            if (!isEditMode()) {
                mMedicationNameAutocomplete.removeTextChangedListener(mMedicationRemovedListener);
                mMedicationNameAutocomplete.addTextChangedListener(mMedicationRemovedListener);
            }
            // Posts the state on the default EventBus, with false meaning shrunk and true (in
            // expandFragment) meaning expanded.
            EventBus.getDefault().post(new ExpansibleFragmentStatus(false));
        }
    }

    private void expandFragment() {
        if (isAdded()) {
            // The watcher stays off while searching, so typing here does not report a removal.
            mMedicationNameAutocomplete.removeTextChangedListener(mMedicationRemovedListener);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showCreateOtherButton();
            // Both the container and its parent are set, mirroring the WRAP_CONTENT pair in
            // shrinkFragment.
            mWindowContainer.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
            ((View) mWindowContainer.getParent()).getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
            alterSpinnerVisibility(View.GONE);
            showAutocompleteDrawable();
            showResultsIfNeeded();
            EventBus.getDefault().post(new ExpansibleFragmentStatus(true));
        }
    }

    /**
     * Applies the given visibility to the quantity row and to whichever form row matches the item:
     * the spinner row for custom entries, the text row for database medications.
     */
    private void alterSpinnerVisibility(int gone) {
        if (isOtherMedication()) {
            mOtherFormContainer.setVisibility(gone);
        } else {
            mFormulationContainer.setVisibility(gone);
        }
        mQuantityContainer.setVisibility(gone);
    }

    private void hideKeyboard() {
        // Only acts while the field is attached to a window. If the field had focus, clearFocus
        // reaches shrinkFragment through the focus listener.
        if (mMedicationNameAutocomplete != null && mMedicationNameAutocomplete.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mMedicationNameAutocomplete.getWindowToken(), 0);
            mMedicationNameAutocomplete.clearFocus();
        }
    }


    private void showResultsIfNeeded() {
        // Runs the same query synchronously only to see whether any row matches, then closes the
        // cursor. The dropdown's rows come from the adapter's own filtering.
        if (!TextUtils.isEmpty(mMedicationNameAutocomplete.getText()) && mMedicationNameAutocomplete
                .getWindowToken() != null) {
            Cursor cursor = null;
            try {
                cursor = getCursor(mMedicationNameAutocomplete.getText());
                if (cursor.getCount() > 0) {
                    mMedicationNameAutocomplete.showDropDown();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void showAutocompleteDrawable() {
        // An empty field shows the search icon; otherwise it shows the delete control.
        if (TextUtils.isEmpty(mMedicationNameAutocomplete.getText())) {
            mMedicationNameAutocomplete.showMagnifyingGlass();
        } else {
            mMedicationNameAutocomplete.enableDelete();
        }
    }

    private void hideCreateOtherButton() {
        if (mCreateOtherButton != null) {
            mCreateOtherButton.setVisibility(View.GONE);
        }
    }

    private void showCreateOtherButton() {
        if (mCreateOtherButton != null) {
            mCreateOtherButton.setVisibility(View.VISIBLE);
            // The label offers changing the medication when the item already holds one, and
            // creating one otherwise.
            if (!TextUtils.isEmpty(getEditableItem().getMedication())) {
                mCreateOtherButton.setText(R.string.change_medication);
            } else {
                mCreateOtherButton.setText(R.string.create_medication_btn);
            }
        }
    }

    private void disableCreateButton(){
        if (mCreateOtherButton != null) {
            mCreateOtherButton.setEnabled(false);
        }
    }

    private void fillForm() {
        mFormulationContainer.setVisibility(View.VISIBLE);
        mFormulationTextView.setText(getEditableItem().getHumanForm(getActivity()));
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException naming it.
            mListener = (OnMedicationReminderChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MedicationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void onOtherMedicationSelected(CharSequence value) {
        // Sets the default form and an amount of 1 before displayOtherLayout, which builds the
        // quantity values from them.
        if (validateCustomMedication(value)) {
            saveUnits(MedicationFormManager.getDefaultMedicationForm(getActivity()).getName());
            getEditableItem().setAmount("1");
            displayOtherLayout();
            updateOtherMedication(value);
            if (mListener != null) {
                mListener.onMedicationReminderSelected(getEditableItem());
            }
            shrinkFragment();
        }
    }

    private boolean validateCustomMedication(CharSequence value) {

        boolean valid = true;

        if (!TextUtils.isEmpty(value)) {

            // Empty text is rejected without a message. More than 128 characters shows a toast, so
            // 129 characters fail and 128 pass.
            if (value.length() > 128) {
                ToastUtils.showMessage(getActivity(), R.string.medication_too_long, ToastUtils.ToastStyle.ALERT);
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    private void updateOtherMedication(CharSequence medication) {
        // Replaces the item's name while keeping its current form.
        getEditableItem().setOtherMedication(medication, getEditableItem().getForm());
    }

    private void displayOtherLayout() {
        mFormulationContainer.setVisibility(View.GONE);
        fillQuantity();
        mOtherFormContainer.setVisibility(View.VISIBLE);
        // The placeholder shows the item's current form. initOtherFormSpinner then installs a
        // fresh adapter and the selection listener.
        mOtherFormSpinner.setTextToDisplay(getEditableItem().getHumanForm(getActivity()));
        initOtherFormSpinner();
    }

    private void fetchFormData() {
        // Sorting a clone leaves the manager's array in its own order, which
        // saveUnitsFromOtherForm relies on when it uses that array in parallel with the internal
        // names. ArrayUtils.clone returns null for null, hence the check, and Collator orders by
        // the default locale's rules.
        mSortedLocalizedFormArray = ArrayUtils.clone(MedicationFormManager.getHumanMedicationFormNames(getActivity()));
        if (mSortedLocalizedFormArray != null) {
            Arrays.sort(mSortedLocalizedFormArray, Collator.getInstance());
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. This event comes from a
     * touch on a dropdown row.
     */
    public void onEventMainThread(CloseKeyboard closeKeyboard) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mMedicationNameAutocomplete.getWindowToken(), 0);
    }

    /**
     * Implemented by the host activity. It is told about a removal when the name is cleared or
     * edited away from the chosen one, and about a selection with the updated prescription.
     */
    public interface OnMedicationReminderChangedListener {
        void onMedicationReminderRemoved();

        void onMedicationReminderSelected(Prescription prescription);
    }

    static class MedicationSimpleCursorAdapter extends SimpleCursorAdapter {

        private LayoutInflater mInflater;

        public MedicationSimpleCursorAdapter(Context context) {
            // Layout id 0 and the empty column mapping go unused because newView and bindView are
            // overridden. The cursor arrives through filtering, and flag 0 disables automatic
            // requery.
            super(context, 0, null, new String[]{}, null, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.autocomplete_medication_layout, parent, false);
            // Touching a row posts CloseKeyboard. Returning false lets the touch continue, so the
            // row can still be clicked.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        EventBus.getDefault().post(new CloseKeyboard());
                    }
                    return false;
                }
            });
            return view;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView topline = (TextView) view.findViewById(R.id.autocomplete_medication_topline);
            TextView bottomline = (TextView) view.findViewById(R.id.autocomplete_medication_bottomline);

            // The top line shows the drug name; the bottom line joins the dosage and the readable
            // form.
            topline.setText(cursor.getString(cursor.getColumnIndex(MedicationDao.Properties.Drugname.columnName)));

            bottomline.setText(cursor.getString(cursor.getColumnIndex(MedicationDao.Properties.Dosage.columnName)) +
                    " " + getHumanForm(context, cursor.getString(cursor.getColumnIndex(MedicationDao.Properties.Form
                    .columnName))));
            // mOnMedicationSelectedListener reads this id tag to load the row.
            view.setTag(cursor.getLong(cursor.getColumnIndex(MedicationDao.Properties.Id.columnName)));
        }

        private CharSequence getHumanForm(Context context, String form) {
            MedicationForm medicationForm = MedicationFormManager.getMedicationFormByName(context, form);
            // Unknown forms fall back to the raw stored string.
            return medicationForm != null ? medicationForm.getHumanName() : form;
        }
    }

    /**
     * Empty event; only its type matters to onEventMainThread.
     */
    static class CloseKeyboard {

    }
}
