package com.belbevan.ui.therapy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.belbevan.R;
import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.model.DeletedPrescriptionList;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.adapters.SquareGridAdapter;
import com.belbevan.ui.common.fragments.BasePrescriptionListFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TherapyListFragment extends BasePrescriptionListFragment {

    private static final String TAG = TherapyListFragment.class.getSimpleName();

    /**
     * False until the user clicks the warning; shouldShowWarning is its negation, and getEmptyText
     * chooses its text from it.
     */
    private boolean mWarningDismissed;

    public static TherapyListFragment newInstance() {
        return new TherapyListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restored before the superclass call, so anything that reads the warning state during
        // that call already sees the saved value; with no saved state the warning shows again.
        mWarningDismissed = savedInstanceState != null && savedInstanceState.getBoolean("extra_warning_dismissed", false);
        super.onActivityCreated(savedInstanceState);
        if (shouldShowWarning()) {
            showWarningLayout();
        }
    }

    public void showWarningLayout() {
        // Draws the long warning in the medium text size, in pixels; resetEmptyStyle later
        // replaces this with the TextBigDrawableTop appearance.
        mEmptyLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_medium));
        showEmptyLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a deletion notice posted while this fragment was not resumed; getStickyEvent
        // gives null when none has been posted.
        onPrescriptionsDeletedReceived(EventBus.getDefault().getStickyEvent(DeletedTherapiesList.class));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_warning_dismissed", mWarningDismissed);
    }

    @Override
    protected SquareGridAdapter createSquareAdapter(List<Prescription> prescriptionList) {
        return new PhysicalTherapySquareAdapter(getActivity(), prescriptionList);
    }

    @Override
    protected Prescription.PRESCRIPTION_TYPE getPrescriptionType() {
        return Prescription.PRESCRIPTION_TYPE.THERAPY;
    }

    @Override
    protected void onEmptyClicked() {
        // The first click on the warning dismisses it and refreshes the list, so getEmptyText then
        // returns the plain empty text; later clicks get the base behavior.
        if (shouldShowWarning()) {
            resetEmptyStyle();
            flagAsWarningViewed();
            onItemsUpdated();
        } else {
            super.onEmptyClicked();
        }
    }

    private void resetEmptyStyle() {
        mEmptyLayout.setTextAppearance(getActivity(), R.style.TextBigDrawableTop);
    }

    private void flagAsWarningViewed() {
        mWarningDismissed = true;
    }

    private boolean shouldShowWarning() {
        return !mWarningDismissed;
    }

    @Override
    protected int getEmptyDrawable() {
        return R.drawable.empty_physical_therapy;
    }

    @Override
    protected CharSequence getEmptyText() {
        return shouldShowWarning() ? getWarningText() : getString(R.string.empty_therapy);
    }

    private CharSequence getWarningText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.therapy_warning));
        ssb.append("\n\n");

        int spanStart = ssb.length();

        String understand = getString(R.string.i_understand);
        ssb.append(understand);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_dark)), spanStart, ssb.length(), 0);

        return ssb;
    }

    @Override
    protected Class<? extends Activity> getActivityClassToStart() {
        return EditTherapyPrescriptionActivity.class;
    }

    @Override
    protected SectionViewedPreferences.SECTION getSection() {
        return SectionViewedPreferences.SECTION.THERAPIES;
    }

    @Override
    protected String getSectionName() {
        return "Therapies";
    }

    /// Deleted therapies listener

    public static class DeletedTherapiesList extends DeletedPrescriptionList {

    }

    /**
     * Called by EventBus on the main thread for each DeletedTherapiesList posted while this
     * fragment is registered.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DeletedTherapiesList deletedTherapiesList) {
        onPrescriptionsDeletedReceived(deletedTherapiesList);
    }

    @Override
    protected int getPrescriptionsDeletedResId() {
        return R.string.therapies_deleted;
    }

    /// Adapters

    static class PhysicalTherapySquareAdapter extends SquareGridAdapter {

        public PhysicalTherapySquareAdapter(Context context, List<Prescription> prescriptionList) {
            super(context, prescriptionList);
        }

        @Override
        protected void setCenterText(TextView tw, int position) {
            tw.setText(getCenterText(position), TextView.BufferType.SPANNABLE);
        }

        @Override
        protected int getSquareBackground() {
            return R.drawable.bg_therapy;
        }

        /**
         * Builds the square's text from the uppercased first letters of the first two words of the
         * therapy name, a line break, then the sets text shrunk to 30%. For "shoulder press" with
         * sets "3x10", the result is "SP" above a small "3x10". Returns null when the name is
         * empty.
         */
        protected SpannableStringBuilder getCenterText(int position) {
            SpannableStringBuilder centerText = null;
            String therapyName = getPrescription(position).getTherapyName(getContext());
            if (TextUtils.isEmpty(therapyName)) {
                return centerText;
            }

            // Trimming first keeps a leading space from producing an empty first word, so words[0]
            // has at least one character.
            String[] words = therapyName.trim().split("\\s+");
            if (words.length == 0) {
                return centerText;
            }

            centerText = new SpannableStringBuilder(words[0].substring(0, 1).toUpperCase());
            if (words.length > 1) {
                centerText.append(words[1].substring(0, 1).toUpperCase());
            }
            centerText.append("\n");

            CharSequence repetitions = getPrescription(position).getTherapySets(getContext());
            if (!TextUtils.isEmpty(repetitions)) {
                centerText.append(repetitions);
            }
            // The span covers the last repetitions.length() characters, which are the appended
            // sets text.
            centerText.setSpan(new RelativeSizeSpan(0.3f), centerText.length() - repetitions.length(), centerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return centerText;
        }

        @Override
        protected String getSubtitle(int position) {
            return getPrescription(position).getTherapyName(getContext());
        }
    }
}
