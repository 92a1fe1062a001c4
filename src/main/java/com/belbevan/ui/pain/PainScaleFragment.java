/*
 * A pain picker that shows a seek bar with minus and plus steps, a formatted value label and the
 * body part being rated. A caller fills it with setPainLog, which sets the value and remembers the
 * body-part key. Done hands the key and the seek bar value to the hosting activity if that
 * activity implements IPainListener, and Cancel acts as a back press. The body-part key is kept
 * across recreation both by retaining the instance and by saving it in the instance state.
 */
package com.belbevan.ui.pain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.OALog;
import com.belbevan.ui.common.fragments.base.BaseFragment;

public class PainScaleFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    @Bind(R.id.pain_scale_seekbar)
    SeekBar mSeekBar;
    @Bind(R.id.pain_scale_label)
    TextView mLabel;
    @Bind(R.id.pain_scale_bodypart)
    TextView mBodyPartTextView;
    private String mCurrentBodyPartKey;

    public static PainScaleFragment newInstance() {
        PainScaleFragment fragment = new PainScaleFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, mCurrentBodyPartKey survives a configuration change
        // without the bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_pain_scale);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The key must be restored before initViews, which reads it to fill the body-part label.
        readArguments(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Without a key, the body-part label keeps its layout text.
        if(mCurrentBodyPartKey != null) {
            setBodyPartLabel(BodyPart.bodyKeyToHumanName(mCurrentBodyPartKey, getActivity()));
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentBodyPartKey = savedInstanceState.getString("extra_body_part");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_body_part", mCurrentBodyPartKey);
    }

    private void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    private void setLabel(int progress) {
        mLabel.setText(OALog.PAIN_FORMAT.format(progress));
    }

    private void setBodyPartLabel(String bodyPart) {
        mBodyPartTextView.setText(bodyPart);
    }

    @OnClick(R.id.painreport_pain_scale_minus)
    void onMinusClicked() {
        // Keeps progress within 0..getMax(), and the label updates through onProgressChanged.
        if (mSeekBar.getProgress() > 0) {
            setProgress(mSeekBar.getProgress() - 1);
        }
    }

    @OnClick(R.id.painreport_pain_scale_plus)
    void onPlusClicked() {
        if (mSeekBar.getProgress() < mSeekBar.getMax()) {
            setProgress(mSeekBar.getProgress() + 1);
        }
    }

    @OnClick(R.id.pain_scale_cancel)
    void onCancel() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.pain_scale_done)
    void onDone() {
        // Nothing is delivered if the host activity does not implement IPainListener.
        if(getActivity() instanceof IPainListener) {
            ((IPainListener)getActivity()).onPainSelected(new PainScaleResult(mCurrentBodyPartKey, mSeekBar.getProgress()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setLabel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setPainLog(OALog log) {
        if (log != null) {
            if (!TextUtils.isEmpty(log.getAmount())) {
                // The amount string is parsed and truncated, so "7.5" becomes 7. The label is set
                // directly because onProgressChanged does not run when the progress is already at
                // that value.
                int amount = Double.valueOf(log.getAmount()).intValue();
                setProgress(amount);
                setLabel(amount);
            } else {
                // An empty amount resets the picker to 0.
                setProgress(0);
                setLabel(0);
            }

            mCurrentBodyPartKey = log.getBody();
            setBodyPartLabel(log.getHumanBodyPart(getActivity()));
        }
    }

    public interface IPainListener {
        public void onPainSelected(PainScaleResult result);
    }

    public static class PainScaleResult {
        public Integer painValue;
        public String bodyPartKey;

        public PainScaleResult(String bodyPartKey, int value) {
            painValue = value;
            this.bodyPartKey = bodyPartKey;
        }

        public PainScaleResult() {
        }

        /**
         * A result is valid only with a pain value and a non-empty body-part key. An instance from
         * the no-argument constructor has a null value and is never valid.
         */
        public boolean hasValidContent() {
            return painValue != null && !TextUtils.isEmpty(bodyPartKey);
        }
    }
}
