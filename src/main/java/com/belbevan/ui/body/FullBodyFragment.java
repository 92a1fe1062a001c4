/*
 * Shows a full-body figure made of buttons and colors each one by recent pain logs. The fifteen
 * joint and spine buttons are gathered into mSingleBodyViews and send their clicks to
 * processBodyPartClick in the base class. The two hand and two foot buttons instead post a
 * ZoomableBodyPart event on the default EventBus. PaintBodyTask, supplied through
 * getPaintingAsyncTask, turns a map from body-part string to log into a map from button to pain
 * representation. Direct name matches go to the joint buttons, while finger, thumb, wrist, toe,
 * ankle and midfoot entries are reduced to the highest-amount log for the matching hand or foot
 * button.
 */
package com.belbevan.ui.body;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.body.async.BasePaintColorsTask;
import com.belbevan.ui.body.async.PainRepresentation;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FullBodyFragment extends BaseBodyFragment {
    private static final String TAG = FullBodyFragment.class.getSimpleName();

    @Bind(R.id.body_frame_layout)
    FrameLayout mFrame;

    @Bind(R.id.left_jaw)
    Button mleftjaw;
    @Bind(R.id.right_jaw)
    Button mrightjaw;
    @Bind(R.id.left_shoulder)
    Button mleftshoulder;
    @Bind(R.id.right_shoulder)
    Button mrightshoulder;
    @Bind(R.id.left_elbow)
    Button mleftelbow;
    @Bind(R.id.right_elbow)
    Button mrightelbow;
    @Bind(R.id.left_hip)
    Button mlefthip;
    @Bind(R.id.right_hip)
    Button mrighthip;
    @Bind(R.id.left_groin)
    Button mleftgroin;
    @Bind(R.id.right_groin)
    Button mrightgroin;
    @Bind(R.id.left_knee)
    Button mleftknee;
    @Bind(R.id.right_knee)
    Button mrightknee;
    @Bind(R.id.cervical_spine)
    Button mcervicalspine;
    @Bind(R.id.thoratic_spine)
    Button mthoraticspine;
    @Bind(R.id.lumbar_spine)
    Button mlumbarspine;

    @Bind(R.id.left_hand)
    Button mLeftHand;
    @Bind(R.id.right_hand)
    Button mRightHand;
    @Bind(R.id.left_foot)
    Button mLeftFoot;
    @Bind(R.id.right_foot)
    Button mRightFoot;

    /**
     * Stays null until initBodyPartsArray runs. PaintBodyTask checks for that and returns an empty
     * map until then.
     */
    private Button[] mSingleBodyViews;

    /**
     * Uses the one-argument factory with clicks enabled.
     */
    public static FullBodyFragment newInstance() {
        return newInstance(true);
    }

    /**
     * Stores the click flag in the fragment's arguments through createClickEnabledArguments, so it
     * is available again when the fragment is recreated from those arguments.
     */
    public static FullBodyFragment newInstance(boolean clickEnabled) {
        FullBodyFragment fragment = new FullBodyFragment();
        fragment.setArguments(createClickEnabledArguments(clickEnabled));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every id bound in this class, since each binding is
        // required.
        return super.inflateView(inflater, container, R.layout.fragment_full_body);
    }


    @Override
    protected void initBodyPartsArray(final Bundle savedInstanceState) {
        // Only these fifteen buttons are candidates for a direct name match in PaintBodyTask. The
        // hand and foot buttons are left out, so they are colored only from the aggregated maxima.
        // If two buttons yielded the same body-part string, only the first one in this order would
        // be painted.
        mSingleBodyViews = new Button[] {
                mleftjaw,
                mrightjaw,
                mleftshoulder,
                mrightshoulder,
                mleftelbow,
                mrightelbow,
                mlefthip,
                mrighthip,
                mleftgroin,
                mrightgroin,
                mleftknee,
                mrightknee,
                mcervicalspine,
                mthoraticspine,
                mlumbarspine
        };
    }

    @OnClick(R.id.left_hand)
    void onLeftHandClicked() {
        onZoomableClick(ZoomableBodyPart.ZOOMABLE_BODY_PART.HAND_LEFT);
    }

    @OnClick(R.id.right_hand)
    void onRightHandClicked() {
        onZoomableClick(ZoomableBodyPart.ZOOMABLE_BODY_PART.HAND_RIGHT);
    }

    @OnClick(R.id.left_foot)
    void onLeftFootClicked() {
        onZoomableClick(ZoomableBodyPart.ZOOMABLE_BODY_PART.FOOT_LEFT);
    }

    @OnClick(R.id.right_foot)
    void onRightFootClicked() {
        onZoomableClick(ZoomableBodyPart.ZOOMABLE_BODY_PART.FOOT_RIGHT);
    }

    /**
     * Posting an event is all that happens here. Any response to the tap depends on subscribers to
     * ZoomableBodyPart.
     */
    private void onZoomableClick(ZoomableBodyPart.ZOOMABLE_BODY_PART bodyPart) {
        EventBus.getDefault().post(new ZoomableBodyPart(bodyPart));
    }

    @OnClick({
            R.id.left_jaw,
            R.id.right_jaw,
            R.id.left_shoulder,
            R.id.right_shoulder,
            R.id.left_elbow,
            R.id.right_elbow,
            R.id.left_hip,
            R.id.right_hip,
            R.id.left_groin,
            R.id.right_groin,
            R.id.left_knee,
            R.id.right_knee,
            R.id.cervical_spine,
            R.id.thoratic_spine,
            R.id.lumbar_spine
    })
    void onBodyPartClicked(final View view) {
        processBodyPartClick(view);
    }

    @Override
    protected BasePaintColorsTask getPaintingAsyncTask() {
        return new PaintBodyTask();
    }

    private class PaintBodyTask extends BasePaintColorsTask {
        @Override
        protected synchronized Map<Button, PainRepresentation> doInBackground(final Map<String, OALog>... params) {
            Map<Button, PainRepresentation> buttonDrawablesMap = new HashMap<>();
            // Without the button array or a non-null first map there is nothing to match, and an
            // empty map is returned.
            if(mSingleBodyViews != null && params != null && params.length > 0 && params[0] != null) {
                Iterator<String> bodyPartsIterator = params[0].keySet().iterator();
                OALog leftHandMax = null, rightHandMax = null,
                        leftFootMax = null, rightFootMax = null;

                // Checking isCancelled lets a cancelled task stop early. Whatever has been matched
                // so far, plus any hand and foot maxima found, is still returned.
                while(bodyPartsIterator.hasNext() && !isCancelled()) {
                    String currentBodyPart = bodyPartsIterator.next();
                    OALog currentLog = params[0].get(currentBodyPart);
                    // Empty keys are skipped entirely and never compared with a button.
                    if(!TextUtils.isEmpty(currentBodyPart)) {
                        boolean replaced = false;
                        for (Button button : mSingleBodyViews) {
                            // This is a linear scan over the fifteen buttons for each key, and the
                            // first button whose body-part string equals the key receives the log.
                            if (extractBodyPartAsString(button).equals(currentBodyPart)) {
                                buttonDrawablesMap.put(button, createPainRepresentation(currentLog));
                                replaced = true;
                                break;
                            }
                        }
                        // A key that matched a button is not also considered for the hand and foot
                        // summaries.
                        if(replaced) {
                            continue;
                        }

                        // hand and foot parts are summarized on the zoomable buttons by their highest log
                        final boolean isRightSide = currentBodyPart.contains("right");
                        if (currentBodyPart.contains("finger") || currentBodyPart.contains("thumb") || currentBodyPart.contains("wrist")) {
                            if (isRightSide) {
                                if (shouldReplaceMaxLog(rightHandMax, currentLog)) {
                                    rightHandMax = currentLog;
                                }
                            } else {
                                if (shouldReplaceMaxLog(leftHandMax, currentLog)) {
                                    leftHandMax = currentLog;
                                }
                            }
                        } else if(currentBodyPart.contains("toe") || currentBodyPart.contains("ankle") || currentBodyPart.contains("midfoot")) {
                            if (isRightSide) {
                                if (shouldReplaceMaxLog(rightFootMax, currentLog)) {
                                    rightFootMax = currentLog;
                                }
                            } else {
                                if (shouldReplaceMaxLog(leftFootMax, currentLog)) {
                                    leftFootMax = currentLog;
                                }
                            }
                        }
                    }
                }

                // A hand or foot button enters the map only if at least one matching log was seen.
                // Buttons without logs are absent from the result rather than mapped to an empty
                // value.
                if(leftFootMax != null) {
                    buttonDrawablesMap.put(mLeftFoot, createPainRepresentation(leftFootMax));
                }
                if(rightFootMax != null) {
                    buttonDrawablesMap.put(mRightFoot, createPainRepresentation(rightFootMax));
                }
                if(leftHandMax != null) {
                    buttonDrawablesMap.put(mLeftHand, createPainRepresentation(leftHandMax));
                }
                if(rightHandMax != null) {
                    buttonDrawablesMap.put(mRightHand, createPainRepresentation(rightHandMax));
                }
            }
            return buttonDrawablesMap;
        }

        /**
         * The first non-null candidate always replaces a null maximum. After that, a candidate
         * replaces the maximum only when both amounts are non-null and strictly greater. For
         * example, a maximum of 3.0 is replaced by 5.0, but not by 3.0, and not by a log whose
         * amount is null.
         */
        private boolean shouldReplaceMaxLog(final OALog currentMax, final OALog newCandidate) {
            return newCandidate != null && (currentMax == null ||
                    (newCandidate.getAmountAsDouble() != null && currentMax.getAmountAsDouble() != null &&
                            (newCandidate.getAmountAsDouble() > currentMax.getAmountAsDouble())));
        }
    }
}
