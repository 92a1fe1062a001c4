/*
 * Shows one zoomed body part, a left or right hand or foot, as a layout of joint Buttons, and
 * colours those Buttons from logged pain data. newInstance chooses the layout for the part and
 * stores the layout id and the part in the arguments. onCreateView and initBodyPartsArray read
 * these back, preferring saved state, and cache them in mResId and mBodyPart, which
 * onSaveInstanceState writes out again. initBodyPartsArray fills only the array for the stored
 * part, every joint tap goes to processBodyPartClick, and the painting task matches each log key
 * to a Button in that array.
 */
package com.belbevan.ui.body;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.body.async.BasePaintColorsTask;
import com.belbevan.ui.body.async.PainRepresentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ZoomableBodyPartFragment extends BaseBodyFragment{

    /**
     * Layout resource id of the shown part. getLayoutResId sets it and onSaveInstanceState writes
     * it back, so a recreated fragment inflates the same layout. It stays 0 until a bundle is
     * read.
     */
    private int mResId;

    /**
     * Part this instance shows, cached by getZoomedBodyPart. It is null until a bundle holding the
     * part is read, and onSaveInstanceState saves whatever value it has.
     */
    private ZoomableBodyPart.ZOOMABLE_BODY_PART mBodyPart;

    //Body Items Views

    //Hands

    @Bind(R.id.left_wrist)
    Button mleft_wrist;
    @Bind(R.id.left_thumb)
    Button mleft_thumb;
    @Bind(R.id.left_thumb_knucle)
    Button mleft_thumb_knucle;
    @Bind(R.id.left_index)
    Button mleft_index;
    @Bind(R.id.left_index_knucle)
    Button mleft_index_knucle;
    @Bind(R.id.left_middle)
    Button mleft_middle;
    @Bind(R.id.left_middle_knucle)
    Button mleft_middle_knucle;
    @Bind(R.id.left_ring)
    Button mleft_ring;
    @Bind(R.id.left_ring_knucle)
    Button mleft_ring_knucle;
    @Bind(R.id.left_little)
    Button mleft_little;
    @Bind(R.id.left_little_knucle)
    Button mleft_little_knucle;

    @Bind(R.id.right_wrist)
    Button mright_wrist;
    @Bind(R.id.right_thumb)
    Button mright_thumb;
    @Bind(R.id.right_thumb_knucle)
    Button mright_thumb_knucle;
    @Bind(R.id.right_index)
    Button mright_index;
    @Bind(R.id.right_index_knucle)
    Button mright_index_knucle;
    @Bind(R.id.right_middle)
    Button mright_middle;
    @Bind(R.id.right_middle_knucle)
    Button mright_middle_knucle;
    @Bind(R.id.right_ring)
    Button mright_ring;
    @Bind(R.id.right_ring_knucle)
    Button mright_ring_knucle;
    @Bind(R.id.right_little)
    Button mright_little;
    @Bind(R.id.right_little_knucle)
    Button mright_little_knucle;

    //Feet
    @Bind(R.id.left_ankle)
    Button mleft_ankle;
    @Bind(R.id.left_midfoot)
    Button mleft_midfoot;
    @Bind(R.id.left_big_toe)
    Button mleft_big_toe;
    @Bind(R.id.left_big_toe_knucle)
    Button mleft_big_toe_knucle;
    @Bind(R.id.left_toe_index)
    Button mleft_toe_index;
    @Bind(R.id.left_toe_index_knucle)
    Button mleft_toe_index_knucle;
    @Bind(R.id.left_toe_middle)
    Button mleft_toe_middle;
    @Bind(R.id.left_toe_middle_knucle)
    Button mleft_toe_middle_knucle;
    @Bind(R.id.left_toe_ring)
    Button mleft_toe_ring;
    @Bind(R.id.left_toe_ring_knucle)
    Button mleft_toe_ring_knucle;
    @Bind(R.id.left_toe_little)
    Button mleft_toe_little;
    @Bind(R.id.left_toe_little_knucle)
    Button mleft_toe_little_knucle;

    @Bind(R.id.right_ankle)
    Button mright_ankle;
    @Bind(R.id.right_midfoot)
    Button mright_midfoot;
    @Bind(R.id.right_big_toe)
    Button mright_big_toe;
    @Bind(R.id.right_big_toe_knucle)
    Button mright_big_toe_knucle;
    @Bind(R.id.right_toe_index)
    Button mright_toe_index;
    @Bind(R.id.right_toe_index_knucle)
    Button mright_toe_index_knucle;
    @Bind(R.id.right_toe_middle)
    Button mright_toe_middle;
    @Bind(R.id.right_toe_middle_knucle)
    Button mright_toe_middle_knucle;
    @Bind(R.id.right_toe_ring)
    Button mright_toe_ring;
    @Bind(R.id.right_toe_ring_knucle)
    Button mright_toe_ring_knucle;
    @Bind(R.id.right_toe_little)
    Button mright_toe_little;
    @Bind(R.id.right_toe_little_knucle)
    Button mright_toe_little_knucle;

    /**
     * initBodyPartsArray fills only the array for the shown part; the other three stay null, and
     * that is how getCurrentPartsArray finds the active one. The elements copy the field values at
     * fill time, and any element can be null where the layout lacks that view.
     */
    private Button[] mLeftHandButtons;
    private Button[] mRightHandButtons;
    private Button[] mRightFootButtons;
    private Button[] mLeftFootButtons;

    /**
     * Same as the two-argument form, with clicks enabled.
     */
    public static ZoomableBodyPartFragment newInstance(ZoomableBodyPart.ZOOMABLE_BODY_PART part){
        return newInstance(part, true);
    }

    public static ZoomableBodyPartFragment newInstance(ZoomableBodyPart.ZOOMABLE_BODY_PART part, boolean clickEnabled) {
        ZoomableBodyPartFragment fragment = new ZoomableBodyPartFragment();
        // 0 remains the layout id for a part outside the four cases. A null part throws
        // NullPointerException at the switch before any Bundle is built.
        int resId = 0;

        switch (part) {

            case HAND_LEFT:
                resId = R.layout.fragment_left_hand;
                break;
            case HAND_RIGHT:
                resId = R.layout.fragment_right_hand;
                break;
            case FOOT_RIGHT:
                resId = R.layout.fragment_right_foot;
                break;
            case FOOT_LEFT:
                resId = R.layout.fragment_left_foot;
                break;
            default:
                break;
        }

        // These keys must match the ones read in getLayoutResId and getZoomedBodyPart and written
        // in onSaveInstanceState. A mismatch makes the read return 0 or null instead of the stored
        // value.
        Bundle args = createClickEnabledArguments(clickEnabled);
        args.putInt("extra_layout_resid", resId);
        args.putSerializable("extra_body_zone", part);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated fragment takes the layout id from savedInstanceState, while a fresh one
        // takes it from the arguments set by newInstance.
        return inflateView(inflater, container, getLayoutResId(savedInstanceState));
    }

    @Override
    protected void initBodyPartsArray(Bundle savedInstanceState) {
        // The stored part must not be null here, because switching on a null enum throws
        // NullPointerException.
        switch (getZoomedBodyPart(savedInstanceState)) {

            case HAND_LEFT:
                // The arrays copy the Button fields as they are at this moment, so this has to run
                // after binding; a field that changes later is not reflected. Each hand array has
                // 11 entries.
                mLeftHandButtons = new Button[]{
                        mleft_index,
                        mleft_index_knucle,
                        mleft_little,
                        mleft_little_knucle,
                        mleft_middle,
                        mleft_middle_knucle,
                        mleft_ring,
                        mleft_ring_knucle,
                        mleft_thumb,
                        mleft_thumb_knucle,
                        mleft_wrist
                };
                break;
            case HAND_RIGHT:
                mRightHandButtons = new Button[]{
                        mright_index,
                        mright_index_knucle,
                        mright_little,
                        mright_little_knucle,
                        mright_middle,
                        mright_middle_knucle,
                        mright_ring,
                        mright_ring_knucle,
                        mright_thumb,
                        mright_thumb_knucle,
                        mright_wrist
                };
                break;
            case FOOT_RIGHT:
                // Each foot array has 12 entries, because it adds both ankle and midfoot.
                mRightFootButtons = new Button[]{
                        mright_toe_index,
                        mright_toe_index_knucle,
                        mright_toe_little,
                        mright_toe_little_knucle,
                        mright_toe_middle,
                        mright_toe_middle_knucle,
                        mright_toe_ring,
                        mright_toe_ring_knucle,
                        mright_big_toe,
                        mright_big_toe_knucle,
                        mright_ankle,
                        mright_midfoot
                };
                break;
            case FOOT_LEFT:
                mLeftFootButtons = new Button[]{
                        mleft_toe_index,
                        mleft_toe_index_knucle,
                        mleft_toe_little,
                        mleft_toe_little_knucle,
                        mleft_toe_middle,
                        mleft_toe_middle_knucle,
                        mleft_toe_ring,
                        mleft_toe_ring_knucle,
                        mleft_big_toe,
                        mleft_big_toe_knucle,
                        mleft_ankle,
                        mleft_midfoot
                };
                break;
            default:
                break;
        }
    }

    private ZoomableBodyPart.ZOOMABLE_BODY_PART getZoomedBodyPart(Bundle savedInstanceState) {

        final Bundle data;
        // Saved state takes priority over the arguments, so after a configuration change the
        // values written by onSaveInstanceState are the ones used.
        if (savedInstanceState == null) {
            data = getArguments();
        } else {
            data = savedInstanceState;
        }

        if (data != null) {
            mBodyPart = (ZoomableBodyPart.ZOOMABLE_BODY_PART) data.getSerializable("extra_body_zone");
        }

        // When neither bundle exists, the previous mBodyPart is returned unchanged; if nothing was
        // ever read, that is null.
        return mBodyPart;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes out the cached values, which hold only what the getters last read. If neither
        // getter has run, 0 and null are saved.
        super.onSaveInstanceState(outState);
        outState.putInt("extra_layout_resid", mResId);
        outState.putSerializable("extra_body_zone", mBodyPart);
    }

    private int getLayoutResId(Bundle savedInstanceState) {
        final Bundle data;
        if (savedInstanceState == null) {
            data = getArguments();
        } else {
            data = savedInstanceState;
        }

        if (data != null) {
            // getInt returns 0 when the key is absent, so a bundle without this key resets mResId
            // to 0.
            mResId = data.getInt("extra_layout_resid");
        }
        return mResId;
    }

   /**
    * Lists all 46 joint ids from the four layouts. Each id found in the inflated view gets a
    * listener that calls this method, and absent ids are skipped because they are looked up
    * optionally.
    */
   @OnClick({
            R.id.left_wrist,
            R.id.left_thumb,
            R.id.left_thumb_knucle,
            R.id.left_index,
            R.id.left_index_knucle,
            R.id.left_middle,
            R.id.left_middle_knucle,
            R.id.left_ring,
            R.id.left_ring_knucle,
            R.id.left_little,
            R.id.left_little_knucle,

            R.id.right_wrist,
            R.id.right_thumb,
            R.id.right_thumb_knucle,
            R.id.right_index,
            R.id.right_index_knucle,
            R.id.right_middle,
            R.id.right_middle_knucle,
            R.id.right_ring,
            R.id.right_ring_knucle,
            R.id.right_little,
            R.id.right_little_knucle,

            R.id.left_ankle,
            R.id.left_midfoot,
            R.id.left_big_toe,
            R.id.left_big_toe_knucle,
            R.id.left_toe_index,
            R.id.left_toe_index_knucle,
            R.id.left_toe_middle,
            R.id.left_toe_middle_knucle,
            R.id.left_toe_ring,
            R.id.left_toe_ring_knucle,
            R.id.left_toe_little,
            R.id.left_toe_little_knucle,

            R.id.right_ankle,
            R.id.right_midfoot,
            R.id.right_big_toe,
            R.id.right_big_toe_knucle,
            R.id.right_toe_index,
            R.id.right_toe_index_knucle,
            R.id.right_toe_middle,
            R.id.right_toe_middle_knucle,
            R.id.right_toe_ring,
            R.id.right_toe_ring_knucle,
            R.id.right_toe_little,
            R.id.right_toe_little_knucle
    })
    void onBodyPartClicked(View view) {
        // The tapped Button itself is passed on; processBodyPartClick, which is inherited, decides
        // what a tap on that joint does.
        processBodyPartClick(view);
    }

    @Override
    protected BasePaintColorsTask getPaintingAsyncTask() {
        // Each call returns a new task.
        return new PaintZoomablePartTask();
    }

    /**
     * This is an inner, non-static class so that its methods can read the fragment's per-part
     * arrays.
     */
    private class PaintZoomablePartTask extends BasePaintColorsTask {

        @Override
        protected Map<Button, PainRepresentation> doInBackground(Map<String, OALog>... maps) {
            // The result maps each matched Button to its PainRepresentation; Buttons with no
            // matching log are absent from it.
            Map<Button, PainRepresentation> buttonDrawablesMap = new HashMap<>();
            Button[] partsArray = getCurrentPartsArray();
            // Any missing input gives an empty map: no filled array, no varargs, or a null first
            // map. Only maps[0] is read, and further maps are ignored.
            if (partsArray != null && maps != null && maps.length > 0 && maps[0] != null) {
                Iterator<String> bodyPartsIterator = maps[0].keySet().iterator();
                while (bodyPartsIterator.hasNext()) {
                    String currentBodyPart = bodyPartsIterator.next();
                    OALog currentLog = maps[0].get(currentBodyPart);
                    // Null or empty keys are skipped, so their logs colour nothing.
                    if (!TextUtils.isEmpty(currentBodyPart)) {
                        for (Button bodyPartButton : partsArray) {
                            // Each key is checked against the Buttons in a linear scan, and the
                            // first Button whose extracted string equals the key wins. For
                            // example, 3 keys against a 12-Button foot array take at most 36
                            // comparisons, and a key that matches no Button is dropped.
                            if (extractBodyPartAsString(bodyPartButton).equals(currentBodyPart)) {
                                buttonDrawablesMap.put(bodyPartButton, createPainRepresentation(currentLog));
                                break;
                            }
                        }
                    }
                }
            }
            return buttonDrawablesMap;
        }

        private Button[] getCurrentPartsArray() {
            // Checks the right hand, left hand, right foot and left foot arrays in that order.
            // Since initBodyPartsArray fills at most one of them, this returns that array, or null
            // when none has been filled.
            return mRightHandButtons != null ?
                mRightHandButtons : mLeftHandButtons != null ?
                        mLeftHandButtons : mRightFootButtons != null ?
                        mRightFootButtons : mLeftFootButtons;
        }
    }
}
