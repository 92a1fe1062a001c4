/*
 * A grid adapter base that draws each Prescription as a square box with a centre text, a subtitle
 * and a background chosen by the subclass. getView fills or reuses a cached holder, then animates
 * the box according to PrescriptionAnimationManager. Animated views are flagged with transient
 * state so the grid keeps them out of recycling while they play, and the flag is cleared later
 * once the animation has ended.
 */
package com.belbevan.ui.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbevan.R;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.reminder.PrescriptionAnimationManager;
import com.belbevan.ui.common.views.SquareCardView;

import java.util.List;

public abstract class SquareGridAdapter extends BaseAdapter {

    private static final String TAG = SquareHolder.class.getSimpleName();

    final Context mContext;
    final LayoutInflater mInflater;
    /**
     * The list must be non-null; getCount calls size on it directly.
     */
    final List<Prescription> mPrescriptions;
    /**
     * Both animations are loaded once and shared by every box this adapter shows.
     */
    final Animation mEnterRightAnim;
    final Animation mBounceAnim;

    public SquareGridAdapter(Context context, List<Prescription> items) {

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPrescriptions = items;
        mEnterRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enter_bottom_right);
        mBounceAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);

    }

    protected Prescription getPrescription(int position) {
        // Casts the item back to Prescription, which getItem always returns here.
        return (Prescription) getItem(position);
    }

    protected Context getContext() {
        return mContext;
    }
    @Override
    public int getCount() {
        return mPrescriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrescriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareHolder squareHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_prescription_box, parent, false);
            squareHolder = new SquareHolder();
            squareHolder.box = (SquareCardView) convertView.findViewById(R.id.view_medication_box);
            squareHolder.initialContainer = (TextView) convertView.findViewById(R.id.view_medication_initial);
            // The background is set only at inflation, because a recycled view keeps the one it
            // already has.
            squareHolder.initialContainer.setBackgroundResource(getSquareBackground());
            squareHolder.subtitle = (TextView) convertView.findViewById(R.id.view_medication_subtitle);
            convertView.setTag(squareHolder);
        } else {
            squareHolder = (SquareHolder) convertView.getTag();
        }

        setCenterText(squareHolder.initialContainer, position);
        squareHolder.subtitle.setText(getSubtitle(position));
        Prescription prescription = getPrescription(position);
        animate(prescription, convertView, squareHolder);
        return convertView;
    }

    private void animate(Prescription prescription, View convertView, SquareHolder squareHolder) {
        // Only prescriptions with a platform id are animated, because that id is the key passed to
        // the animation manager.
        if (prescription.getPlatformId() != null) {
            switch (PrescriptionAnimationManager.getAnimation(getContext(),
                    prescription.getPlatformId())) {
                case ENTER_BOUNCE:
                    // View keeps a nesting count of setHasTransientState(true) calls, so checking
                    // first holds the count at one, which a single false call later clears.
                    if (!convertView.hasTransientState()) {
                        convertView.setHasTransientState(true);
                    }
                    convertView.startAnimation(mEnterRightAnim);
                    // falls through: entering squares bounce as well
                case BOUNCE:
                    startBounceAnimation(squareHolder);
                    break;
                // When no animation is ordered, a flag left from an earlier animation is cleared
                // so the view can be recycled again.
                default:
                    if(convertView.hasTransientState()) {
                        clearViewTransientStateIfAnimEnded(convertView);
                    }
                    if(squareHolder.initialContainer.hasTransientState()) {
                        clearViewTransientStateIfAnimEnded(squareHolder.initialContainer);
                    }
            }
        }
    }

    /**
     * Marks only the centre text as transient, because only that view bounces.
     */
    protected void startBounceAnimation(SquareHolder squareHolder) {
        if (!squareHolder.initialContainer.hasTransientState()) {
            squareHolder.initialContainer.setHasTransientState(true);
        }
        squareHolder.initialContainer.startAnimation(mBounceAnim);
    }

    protected void clearViewTransientStateIfAnimEnded(View convertView) {
        // Clears the flag when there is no animation or the current one has finished; a running
        // animation keeps the view out of recycling until a later getView call.
        if ((convertView.getAnimation() == null) || convertView.getAnimation().hasEnded()) {
            convertView.setHasTransientState(false);
        }

    }
    protected abstract void setCenterText(TextView iconTextView, int position);

    /**
     * Returns a drawable resource id applied once per inflated box.
     */
    protected abstract int getSquareBackground();

    protected abstract String getSubtitle(int position);

     /**
      * Caches the child views of one inflated box in its tag.
      */
     static class SquareHolder {
        SquareCardView box;
        TextView initialContainer;
        TextView subtitle;
    }

}
