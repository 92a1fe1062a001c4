/*
 * Screen where the user marks pain on body parts. It hosts a full-body fragment, a hidden
 * pain-scale fragment, and a zoomed body-part fragment that replaces the full body on the back
 * stack. The logs live in a map keyed by body. It is filled by a loader or restored from saved
 * state, and a cloned copy of the loaded logs is kept as the baseline. Picking a part shows the
 * pain scale for that part's log; a new value updates the log and repaints every body fragment.
 * Save sends a request for each changed log only when the map differs from the baseline, then the
 * activity finishes.
 */
package com.belbevan.ui.body;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.BaseHomeAsUpActivity;
import com.belbevan.ui.pain.PainScaleFragment;
import com.belbevan.utils.OALogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * {@link android.app.Activity} which will show a Full Body display along with a {@link com.belbevan.ui.pain.PainScaleFragment}
 */
public class BodyActivity extends BaseHomeAsUpActivity implements LoaderManager.LoaderCallbacks<HashMap<String, OALog>>, BaseBodyFragment.IBodyListener, PainScaleFragment.IPainListener {
    /* Constants */
    private static final int LOADER_ID_PAIN_LOGS = 1;

    /**
     * Fragments are found by these tags. The full and zoomed body fragments share one holder, so
     * the tag tells which one is shown.
     */
    private static final String TAG_FULL_BODY = "body_fragment_tag";
    private static final String TAG_PAIN_SCALE = "pain_fragment_tag";
    private static final String TAG_ZOOMED_BODY = "zoomed_fragment_tag";

    /**
     * Package-visible so the view binder in this package can assign them directly.
     */
    @Bind(R.id.body_save_button)
    Button mSaveButton;
    @Bind(R.id.body_side_letter_left)
    TextView mLeftLetter;
    @Bind(R.id.body_side_letter_right)
    TextView mRightLetter;

    /* Members */

    private Map<String, OALog> mPainLogMap;
    /**
     * Clones of the logs as loaded. isPainEdited compares against them, so edits to the live logs
     * do not move this baseline.
     */
    private Map<String, OALog> mPainLogMapOriginal;
    /**
     * Only when true does refreshSaveButton change the save button's look.
     */
    private boolean mFromReminder;

    /* LifeCycle */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_body);
        mFromReminder = getIntent().getBooleanExtra("from_proxy_activity", false);
        // Fragments go in first. On a restored state, refreshBody inside loadLogs can then find
        // them by tag.
        addFragments(savedState);
        loadLogs(savedState);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Log symptoms";
    }

    /**
     * Loads the {@link com.belbevan.model.greendao.OALog} models from the previous Saved state or fetches them
     */
    private void loadLogs(final Bundle savedInstanceState) {
        // A fresh start loads from the loader. A restored one rebuilds both maps from the bundle
        // without loading again.
        if (savedInstanceState == null) {
            startLoader();
        } else {
            // False only when no current-log list was saved; the body is then not repainted.
            if (restoreFromPreviousState(savedInstanceState)) {
                refreshBody();
            }
            // nothing else yet here to be restored
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null map is saved as an empty list, so after a restore the map is empty rather than
        // null.
        outState.putParcelableArrayList("extra_pain_logs", extractPainLogs(mPainLogMap));
        outState.putParcelableArrayList("extra_pain_logs_original", extractPainLogs(mPainLogMapOriginal));
    }

    /**
     * Retrieves all the logs of the map and returns them as a flat collection
     */
    private ArrayList<? extends Parcelable> extractPainLogs(Map<String, OALog> painLogMap) {
        // Always returns a list, even for a null or empty map.
        ArrayList<OALog> logList = new ArrayList<>();
        if(painLogMap != null && !painLogMap.isEmpty()) {
            logList.addAll(painLogMap.values());
        }
        return logList;
    }

    private boolean restoreFromPreviousState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<OALog> logList = savedInstanceState.getParcelableArrayList("extra_pain_logs");
            // The current map is replaced even when no list was saved. Entries with the same
            // getBody value collapse to the last one.
            mPainLogMap = new HashMap<>();
            ArrayList<OALog> originalList = savedInstanceState.getParcelableArrayList("extra_pain_logs_original");
            if (originalList != null) {
                mPainLogMapOriginal = new HashMap<>();
                for (OALog originalLog : originalList) {
                    mPainLogMapOriginal.put(originalLog.getBody(), originalLog);
                }
            }
            if (logList != null) {
                for (int i = 0; i < logList.size(); i++) {
                    OALog currentLog = logList.get(i);
                    mPainLogMap.put(currentLog.getBody(), currentLog);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Replace the fragments in their respective holders
     */
    private void addFragments(final Bundle savedInstanceState) {
        // On a fresh start both fragments are added in one transaction, and the pain scale stays
        // hidden until a part is picked. On a restore the manager has already brought back the
        // fragments, so only visibility is adjusted.
        if (savedInstanceState == null) {
            final PainScaleFragment painScaleFragment = PainScaleFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.body_fragment_holder, FullBodyFragment.newInstance(), TAG_FULL_BODY)
                    .replace(R.id.pain_scale_holder, painScaleFragment, TAG_PAIN_SCALE)
                    .hide(painScaleFragment)
                    .commit();
        } else {
            hidePainScaleFragment();
            determineLetterVisibility();
        }
    }

    private void determineLetterVisibility() {
        // The side letters show only while no zoomed fragment is found.
        if(findZoomableBodyPartFragment() != null) {
            hideSideLetters();
        } else {
            showSideLetters();
        }
    }

    //region Events
    public void onEventMainThread(String ev) {
        // Destroying before restarting makes the loader build its data again from scratch.
        if(ev.equals("logs_updated")) {
            getSupportLoaderManager().destroyLoader(LOADER_ID_PAIN_LOGS);
            startLoader();
        }
    }

    @Override
    public void onPainSelected(final PainScaleFragment.PainScaleResult painScaleResult) {
        // The scale is hidden after every pick, but the repaint and button update run only when
        // the amount changed.
        final boolean valueModified = refreshLogValue(painScaleResult);
        hidePainScaleFragment();
        if (valueModified) {
            refreshLayout();
        }
    }

    public void onEventMainThread(ZoomableBodyPart zoomableBodyPart) {
        hidePainScaleFragment();
        hideSideLetters();

        // The logs are handed over before the fragment is added. It stores them and paints once
        // its view is created.
        final ZoomableBodyPartFragment fragmentToShow = ZoomableBodyPartFragment.newInstance(zoomableBodyPart.zoomableBodyPart);
        fragmentToShow.setPainLogs(mPainLogMap);
        // Added to the back stack, so back or home pops it and the full body returns to the
        // holder.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.body_fragment_holder, fragmentToShow, TAG_ZOOMED_BODY)
                .addToBackStack(null).commit();
    }
    //endregion

    //region Behaviour

    protected void refreshLayout() {
        // Fragments are repainted first, then the save button is updated from the same map.
        refreshBody();
        refreshSaveButton();
    }

    private void refreshBody() {
        // Either lookup may return null, and refreshBodyFragment skips it.
        refreshBodyFragment(findFulBodyFragment());
        refreshBodyFragment(findZoomableBodyPartFragment());
    }

    private void refreshBodyFragment(BaseBodyFragment baseBodyFragment) {
        if (baseBodyFragment != null) {
            baseBodyFragment.setPainLogs(mPainLogMap);
        }
    }

    /**
     * Will modify the local log model, if the given {@link com.belbevan.ui.pain.PainScaleFragment.PainScaleResult}  has a different value compared to the one in the local map
     *
     * @param painScaleResult
     * @return a boolean, informing if a value was actually altered
     */
    private boolean refreshLogValue(PainScaleFragment.PainScaleResult painScaleResult) {
        if (painScaleResult != null && painScaleResult.hasValidContent()) {
            // The fetch adds a new log to the map even when the value then turns out unchanged.
            final OALog log = fetchOrCreatePainLog(painScaleResult.bodyPartKey);
            // Amounts are compared as whole numbers. For example, a stored "3.0" and a new value
            // of 3 count as equal and return false, while an empty amount is always overwritten.
            if (TextUtils.isEmpty(log.getAmount()) || Double.valueOf(log.getAmount()).intValue() != painScaleResult.painValue.intValue()) {
                log.setAmount(painScaleResult.painValue.toString());
                return true;
            }
        }
        return false;
    }

    private void refreshSaveButton() {
        // For a normal launch the button keeps its layout look.
        if (mFromReminder) {
            // An empty map offers the doing-well option; any logged part switches the button to
            // save.
            if (mPainLogMap == null || mPainLogMap.isEmpty()) {//me doin great option
                showImDoingWell();
            } else {//save option
                showSave();
            }
        }
    }

    private void showSave(){
        mSaveButton.setBackgroundResource(R.drawable.sel_green_button_bg);
        mSaveButton.setTextColor(getResources().getColor(android.R.color.white));
        mSaveButton.setText(R.string.save);
    }

    private void showImDoingWell(){
        mSaveButton.setBackgroundResource(R.drawable.sel_blue_button_bg);
        mSaveButton.setTextColor(getResources().getColorStateList(R.color.sel_blue_button_text));
        mSaveButton.setText(R.string.pain_everything_ok);
    }

    private void showFullBody() {
        // Pops the zoomed fragment so the full body is shown again.
        getSupportFragmentManager().popBackStack();
        showSideLetters();
    }

    @Override
    public void onBodyPartSelected(final BodyPart bodyPart) {
        // Reached from BaseBodyFragment.processBodyPartClick when a body part view is tapped.
        showPainScaleFragment(bodyPart);
    }

    /**
     * Makes the pain scale visible on screen and gets the current log or creates a new one,  for the given body part
     *
     * @param bodyPart
     */
    private void showPainScaleFragment(final BodyPart bodyPart) {
        if (bodyPart != null) {
            final PainScaleFragment painScaleFragment = findPainScaleFragment();
            // The log for the part is created in the map when the part is selected, before any
            // value is chosen.
            final OALog log = fetchOrCreatePainLog(bodyPart.getKey());
            if (painScaleFragment != null) {
                painScaleFragment.setPainLog(log);
                // A show transaction is committed only when the scale is hidden; if it is already
                // open, only its log is swapped.
                if (painScaleFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction()
                            .show(painScaleFragment).commit();
                }
            }
        }
    }

    /**
     * Fetches the current selected pain log saved in the local collection or creates a new one <br>
     *
     * @param bodyPart
     */
    private OALog fetchOrCreatePainLog(String bodyPart) {
        OALog log;
        // Keyed by body part key. A new log is put into the map, so later calls return the same
        // object. mPainLogMap is created here when it does not exist yet.
        if (mPainLogMap != null && mPainLogMap.containsKey(bodyPart)) {
            log = mPainLogMap.get(bodyPart);
        } else {
            log = createNewPainLog(bodyPart);
            if (mPainLogMap == null) {
                mPainLogMap = new HashMap<>();
            }
            mPainLogMap.put(bodyPart, log);
        }
        return log;
    }

    private OALog createNewPainLog(String bodyPart) {
        OALog painLog = new OALog();
        // A new log gets the pain type, the given key and fresh timestamps; its amount stays
        // unset, which refreshLogValue treats as changed.
        painLog.setType(ILoggableItem.LOGGABLE_TYPE.PAIN_LOG);
        painLog.setBodyPartKey(bodyPart);
        painLog.touchTimestamps();
        return painLog;
    }

    /**
     * @return whether the fragment was shown at the moment of calling or not
     */
    private boolean hidePainScaleFragment() {
        // Returns true only when the scale was visible and is hidden now; onBackPressed uses this
        // to consume the press.
        final Fragment painScaleFragment = findPainScaleFragment();
        if (painScaleFragment != null && painScaleFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(painScaleFragment).commit();
            return true;
        }
        return false;
    }

    private void showSideLetters() {
        mLeftLetter.setVisibility(View.VISIBLE);
        mRightLetter.setVisibility(View.VISIBLE);
    }

    private void hideSideLetters() {
        mLeftLetter.setVisibility(View.GONE);
        mRightLetter.setVisibility(View.GONE);
    }

    private PainScaleFragment findPainScaleFragment() {
        return (PainScaleFragment) getSupportFragmentManager().findFragmentByTag(TAG_PAIN_SCALE);
    }

    private ZoomableBodyPartFragment findZoomableBodyPartFragment() {
        return (ZoomableBodyPartFragment) getSupportFragmentManager().findFragmentByTag(TAG_ZOOMED_BODY);
    }

    private FullBodyFragment findFulBodyFragment() {
        return (FullBodyFragment) getSupportFragmentManager().findFragmentByTag(TAG_FULL_BODY);
    }

    /* Loading logic */

    protected void startLoader() {
        // restartLoader drops any running loader with this id and starts a new one, with this
        // activity receiving the results.
        getSupportLoaderManager().restartLoader(LOADER_ID_PAIN_LOGS, null, this);
    }

    @Override
    public Loader<HashMap<String, OALog>> onCreateLoader(int id, Bundle bundle) {
        // Any other id returns null.
        PainLogsLoader loader = null;
        switch (id) {
            case LOADER_ID_PAIN_LOGS:
                loader = new PainLogsLoader(this);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, OALog>> objectLoader, HashMap<String, OALog> painLogMap) {
        // Both maps are rebuilt before refreshLayout repaints the body and the save button.
        onPainLogsLoaded(painLogMap);
        refreshLayout();
    }

    protected void onPainLogsLoaded(HashMap<String, OALog> painLogMap) {
        // Both maps are replaced. Only logs with an amount above zero are kept, each keyed by
        // getBody.
        mPainLogMap = new HashMap<>();
        mPainLogMapOriginal = new HashMap<>();
        Iterator<Map.Entry<String, OALog>> iterator = painLogMap.entrySet().iterator();
        Map.Entry<String, OALog> pair;
        while (iterator.hasNext()) {
            pair = iterator.next();
            // The instanceof check also rejects null values.
            if (pair.getValue() instanceof OALog) {
                final OALog oaLog = pair.getValue();
                if (oaLog != null && oaLog.getAmountAsLong() > 0 ) {
                    mPainLogMap.put(oaLog.getBody(), oaLog);

                    try {
                        // If cloning fails, the log stays in the current map with no baseline, and
                        // isPainEdited then counts it as edited.
                        OALog originalCopy = (OALog) oaLog.clone();
                        mPainLogMapOriginal.put(oaLog.getBody(), originalCopy);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isPainEdited() {
        // A null baseline counts as size zero.
        int originalSize = 0;
        if (mPainLogMapOriginal != null) originalSize = mPainLogMapOriginal.size();
        //same number of logs as loaded: compare each one with its original
        if (mPainLogMap.size() == originalSize) {
            // For example, with a baseline {knee: "3"}, the current map {knee: "3"} is unedited
            // unless the knee log is over two hours old. {hip: "3"} is edited because the key has
            // no original, and {knee: "3", hip: "2"} is edited because the sizes differ.
            Iterator iterator = mPainLogMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry pair = (HashMap.Entry) iterator.next();
                String keyOriginal = pair.getKey().toString();
                OALog oaLogEdited = (OALog) pair.getValue();//user edited painlog
                if (mPainLogMapOriginal != null && mPainLogMapOriginal.get(keyOriginal) != null) {
                    OALog oaLogOriginal = mPainLogMapOriginal.get(keyOriginal);//original one
                    //pain changed
                    if (!oaLogEdited.getAmount().equals(oaLogOriginal.getAmount())) {
                        return true;
                    }
                    //original pain was logged more than 2 hours ago
                    if (System.currentTimeMillis() > oaLogOriginal.getHappenedAt() + 2 * 60 * 60 * 1000) {
                        // For example, an original logged three hours ago counts as edited even
                        // with the same amount, so save sends it again.
                        return true;
                    }
                }else return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, OALog>> objectLoader) {
        // do nothing
    }
    //endregion

    @Override
    public void onBackPressed() {
        // The first back press closes an open pain scale. Only otherwise does normal back handling
        // pop the zoomed fragment or leave.
        if (!hidePainScaleFragment()) {
            super.onBackPressed();
        }
        determineLetterVisibility();
    }

    @Override
    protected void onHomeClicked() {
        // From the zoomed view, home returns to the full body instead of leaving the screen.
        if(findZoomableBodyPartFragment() != null) {
            showFullBody();
            hidePainScaleFragment();
        } else {
            super.onHomeClicked();
        }
    }

    //region Click handling
    @OnClick(R.id.body_save_button)
    void onSaveClicked() {
        // Nothing is sent unless there are logs and they differ from the baseline, but the
        // activity always finishes.
        if (mPainLogMap != null && !mPainLogMap.isEmpty() && isPainEdited()) {
            Collection<OALog> logCollection = mPainLogMap.values();
            Long currentMaxPain = null;
            for (final OALog log : logCollection) {
                // A persisted log is sent even with a zero amount, so a cleared part is still
                // saved. An unpersisted log is sent only with a positive amount.
                if (log.isPersisted() || (log.getAmountAsDouble() != null && log.getAmountAsDouble() > 0)) {
                    log.resetTimeStamps();
                    log.setId(null);
                    log.setPlatformId(null);
                    // Tracks the highest amount among the sent logs, null if none was sent. For
                    // example, amounts 2 and 7 give 7.
                    currentMaxPain = (currentMaxPain == null) ? log.getAmountAsLong() : Math.max(currentMaxPain.longValue(), log.getAmountAsLong());
                    getSpiceManager().execute(LogRequestFactory.addEditRequestForLog(log), null);
                }
            }

            showFeedbackMessage(currentMaxPain);
        }
        finish();
    }

    private void showFeedbackMessage(Long currentMaxPain) {
        OALogUtils.showPainPositiveMessage(BodyActivity.this, currentMaxPain);
    }

    @OnClick(R.id.body_clear_all)
    void onClearClicked() {
        // Clearing keeps every key and only zeroes the amounts. The map therefore stays non-empty,
        // and the button keeps the save option.
        if (mPainLogMap != null) {
            clearAllBodyParts();
            refreshLayout();
        }
    }

    /**
     * Removes all the currently set pain logs by clearing only the amount
     */
    private void clearAllBodyParts() {
        if(mPainLogMap != null) {
            final Iterator<String> bodyPartsIterator = mPainLogMap.keySet().iterator();
            while (bodyPartsIterator.hasNext()) {
                // Each key already exists, so the fetch only returns the log and never changes the
                // map while it is iterated. Double.valueOf(0).toString() gives "0.0".
                fetchOrCreatePainLog(bodyPartsIterator.next()).setAmount(Double.valueOf(0).toString());
            }
        }
    }
    //endregion
}
