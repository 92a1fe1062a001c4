/*
 * Base for section fragments that run a set of visibility actions when the user sees them. These
 * actions register for the event bus, mark the section as viewed and refresh the options menu,
 * show or hide the activity's floating button, and log the section name to analytics. They fire
 * from setUserVisibleHint when the fragment is already resumed, and from onResume when the hint or
 * the flag says visible.
 */
package com.belbevan.ui.common.fragments.base;

import android.view.View;

import com.belbevan.R;
import com.belbevan.async.preferences.SectionViewedPreferences;

public abstract class BaseSectionFragment extends BaseFragment {

    private static final String TAG = BaseSectionFragment.class.getSimpleName();

    private boolean isVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onFragmentVisible();
        }

        // This flag follows the hint, so onResume treats the fragment as visible only when it
        // is shown to the user.
        isVisible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a fragment that became visible before it was resumed, when setUserVisibleHint
        // could not yet run the actions.
        if (isVisible || getUserVisibleHint()) {
            onFragmentVisible();
        }
    }

    protected void onFragmentVisible() {
        registerEventBus();
        flagAndRecalculateViewedItems();
        setFABVisibility();
        logToAnalytics(getSectionName());
    }

    private void setFABVisibility() {
        if (getView() != null) {
            // The button belongs to the host activity, not to this fragment's layout.
            View view = getActivity().findViewById(R.id.fab_button);
            if (view != null) {
                view.setVisibility(showFAB() ? View.VISIBLE : View.GONE);
            }
        }
    }

    protected boolean showFAB() {
        return true;
    }

    @Override
    protected boolean delegateEventBusHandleToParent() {
        return false;
    }

    protected void flagAndRecalculateViewedItems() {
        flagAsViewed();
        // Asks the activity to rebuild its options menu after the viewed flag changes.
        getActivity().invalidateOptionsMenu();
    }

    protected void flagAsViewed() {
        SectionViewedPreferences.flagAsViewed(getActivity(), getSection());
    }

    protected SectionViewedPreferences.SECTION getSection() {
        // Returns null unless overridden, and flagAsViewed passes this value straight to
        // SectionViewedPreferences.
        return null;
    }

    protected abstract String getSectionName();

}
