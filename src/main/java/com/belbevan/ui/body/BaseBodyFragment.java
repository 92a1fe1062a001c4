/*
 * Shared base for fragments that draw a body and colour its parts from a map of pain logs keyed by
 * string. Subclasses build their part views in initBodyPartsArray and supply the colouring task.
 * The map can arrive before or after the view exists: it is stored and painted as soon as both are
 * ready. Clicks turn a view's tag into a BodyPart, which goes to the host activity and to
 * EventBus.
 */
package com.belbevan.ui.body;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belbevan.model.body.BodyPartManager;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.body.async.BasePaintColorsTask;
import com.belbevan.ui.common.fragments.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <p/>
 * Base Class for Body Part displaying
 * </p>
 *
 */
abstract public class BaseBodyFragment extends BaseFragment {
    /* constants */
    private static final String TAG = BaseBodyFragment.class.getSimpleName();

    /* members */
    private Map<String, OALog> mBodyPartsAndPainLogsMap;
    /**
     * Set only after initBodyPartsArray has run, so setPainLogs knows whether the part views exist
     * and can be painted yet.
     */
    private boolean mBodyPartsArrayInitialized;
    /**
     * Read from the arguments in onViewCreated. It defaults to true when the key is absent, and it
     * gates processBodyPartClick.
     */
    private boolean mClickEnabled;

    /* Interfaces */

    public interface IBodyListener {
        /**
         * Called from processBodyPartClick when the host activity implements this interface.
         */
        void onBodyPartSelected(BodyPart bodyPart);
    }


    /* Lifecycle */

    //<editor-fold desc="Lifecycle">

    protected static Bundle createClickEnabledArguments(boolean clickEnabled) {
        // The key must match the one onViewCreated reads, or the flag falls back to true.
        Bundle args = new Bundle();
        args.putBoolean("extra_click_enabled", clickEnabled);
        return args;
    }

    protected boolean isBodyPartClickEnabled() {
        return mClickEnabled;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here rather than in onCreate, so it is set before any click on the created view can
        // reach processBodyPartClick.
        mClickEnabled = getArguments().getBoolean("extra_click_enabled", true);

        // The flag is raised only after the views exist, so a map set earlier is painted here once
        // and not before.
        initBodyPartsArray(savedInstanceState);

        mBodyPartsArrayInitialized = true;
        if (getPainLogsMap() != null) {
            refreshBodyPartsColors();
        }
    }


    public void setPainLogs(Map<String, OALog> painLogMap) {
        mBodyPartsAndPainLogsMap = painLogMap;
        // Before the view is created the map is only stored; onViewCreated paints it later.
        if (mBodyPartsArrayInitialized) {
            refreshBodyPartsColors();
        }
    }

    public Map<String, OALog> getPainLogsMap() {
        return mBodyPartsAndPainLogsMap;
    }

    /**
     * Will refresh the already set {@link com.belbevan.model.greendao.OALog} model data
     */
    protected void refreshBodyPartsColors() {
        // Passes the stored map as the single execute argument to whatever task the subclass
        // returns.
        getPaintingAsyncTask()
              .execute(mBodyPartsAndPainLogsMap);
    }

    //</editor-fold>


    /* Behaviour */

    //<editor-fold desc="Behaviour">

    /*
     * Implementing clients have to initialize a collection of their
     * {@link com.belbevan.ui.common.ColorImageView} based on a key tag
     *
     */
    protected abstract void initBodyPartsArray(Bundle savedInstanceState);

    /**
     * Must return a task for recoloring the body parts unique to the given Fragment's body visual representation <br>
     * See {@link BasePaintColorsTask}
     */
    protected abstract BasePaintColorsTask getPaintingAsyncTask();


    protected void processBodyPartClick(View view) {
        // The listener callback and the EventBus post both run only for a tag that resolves to a
        // known part.
        if(isBodyPartClickEnabled()) {
            final BodyPart bodyPart = extractBodyPart(view);
            if(bodyPart != null) {
                if(getActivity() instanceof IBodyListener) {
                    ((IBodyListener) getActivity()).onBodyPartSelected(bodyPart);
                }
                EventBus.getDefault().post(bodyPart);
            }
        }
    }

    protected BodyPart extractBodyPart(View view) {
        // A null tag or one whose string is empty gives null without a lookup.
        if(view != null
                && view.getTag() != null && !TextUtils.isEmpty(view.getTag().toString())) {
            return BodyPartManager.findBodyPartByKey(getActivity(), view.getTag().toString());
        }
        return null;
    }

    protected String extractBodyPartAsString(View view) {
        final BodyPart bodyPart = extractBodyPart(view);
        // Returns an empty string when no body part matches, never null.
        return bodyPart == null ? "" : bodyPart.getKey();
    }

    //</editor-fold>


    /* Events */

    //<editor-fold desc="Events">

    public void onEvent(HashMap<String, OALog> painLogMap) {
        // EventBus delivers posted HashMaps of logs here while the fragment is registered, and
        // they follow the same path as setPainLogs.
        setPainLogs(painLogMap);
    }

    //</editor-fold>
}
