/*
 * Extends the Caldroid month calendar with a row of five filter buttons and a legend that matches
 * the selected filter. onCreateView inserts the filter layout under the weekday header and binds
 * its holders, and onViewCreated highlights the filter that the parent fragment reports. Each
 * filter click restyles the buttons, replaces the legend in the activity's calendar container and
 * passes the new filter to the parent fragment when it implements ICalendarFilterable. EventBus
 * events hide or re-add the legend, and the month and year survive state saves under extra keys.
 */
package com.belbevan.ui.calendar;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbevan.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import de.greenrobot.event.EventBus;

import hirondelle.date4j.DateTime;

public final class OACaldroidFragment extends CaldroidFragment
{

    // Views
    @Bind(R.id.filter_mood_holder) View mMoodFilter;
    @Bind(R.id.filter_symptoms_holder) View mSymptomsFilter;
    @Bind(R.id.filter_dose_holder) View mDoseFilter;
    @Bind(R.id.filter_therapy_holder) View mTherapyFilter;
    @Bind(R.id.filter_exercise_holder) View mExerciseFilter;

    /**
     * Filled by createFilterButtonArray only after ButterKnife has bound the holders;
     * restyleFilterButtons iterates it, so it must be set before any highlighting.
     */
    View[] mFilterButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Copies the month and year saved in onSaveInstanceState into the arguments under the keys
        // the Caldroid superclass reads, so the rebuilt calendar opens at the saved month;
        // getArguments() must be non-null here.
        if(savedInstanceState != null) {
            getArguments().putInt("month", savedInstanceState.getInt("extra_month"));
            getArguments().putInt("year" , savedInstanceState.getInt("extra_year"));
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addFilterLayout(inflater);
        if(savedInstanceState == null) {
            addLegendLayout(inflater);
        }
        return view;
    }

    // Override this method in order to have a transparent calendar background
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(0);
        // Runs after onCreateView, so mFilterButtons is already built when the current filter's
        // holder is restyled.
        highlightCurrentFilter();
    }

    private void highlightCurrentFilter()
    {
        restyleFilterButtons(inferViewFromFilter(getCurrentFilter()));
    }

    @Override
    public void onDestroyView()
    {
        // Clears the bound filter holder fields before the superclass tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    protected void addFilterLayout(LayoutInflater inflater)
    {
        // The weekday header's parent must be a LinearLayout or the cast fails; the filters and
        // dividers go into that same column of views.
        LinearLayout caldroidParent = (LinearLayout)getWeekdayGridView().getParent();

        // Add custom calendar filters layout
        View filters = inflater.inflate(R.layout.layout_calendar_filters, caldroidParent, false);

        caldroidParent.addView(filters, 1);

        // Add one divider below filters layout and one above it
        caldroidParent.addView(inflater.inflate(R.layout.layout_calendar_filter_divider, caldroidParent, false), 1);
        View v = inflater.inflate(R.layout.layout_calendar_filter_divider, caldroidParent, false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.calendar_block_vertical_padding);
        // Insertion order sets the final layout: the filters go to index 1, the first divider at
        // index 1 pushes them to 2, and this divider at index 3 lands right below them, giving
        // [header, divider, filters, divider, ...], with extra bottom margin under the second
        // divider.
        caldroidParent.addView(v, 3, params);

        // Binding must follow inflation and come before createFilterButtonArray, otherwise the
        // array would hold null holders.
        ButterKnife.bind(this, filters);

        createFilterButtonArray();
    }

    private void addLegendLayout(LayoutInflater inflater)
    {
        // Drops any legend already present first, so repeated calls leave a single legend.
        removeLegend();
        addLegendLayout(inflater, getCurrentFilter());
    }

    private void addLegendLayout(LayoutInflater inflater, CALENDAR_FILTER filter)
    {
        LinearLayout parent = getCalendarContainer();
        // With no attached activity or no calendar_container view, nothing is inflated.
        if(parent != null) {
            View v = inflater.inflate(getLegendLayoutResId(filter), parent, false);
            parent.addView(v);
        }
    }

    private LinearLayout getCalendarContainer()
    {
        return getActivity() == null? null : (LinearLayout)getActivity().findViewById(R.id.calendar_container);
    }

    private int getLegendLayoutResId(CALENDAR_FILTER filter)
    {
        int legendLayoutResId;
        switch(filter) {
            case EXERCISE:
                legendLayoutResId = R.layout.layout_calendar_legend_exercise;
                break;
            case SYMPTOMS:
                legendLayoutResId = R.layout.layout_calendar_legend_symptoms;
                break;
            case THERAPY:
                legendLayoutResId = R.layout.layout_calendar_legend_therapy;
                break;
            case MOOD:
                legendLayoutResId = R.layout.layout_calendar_legend_mood;
                break;
            case DOSE:
            default:
                legendLayoutResId = R.layout.layout_calendar_legend_dose;
                break;
        }
        return legendLayoutResId;
    }

    @Override
    public int getCurrentVirtualPosition()
    {
        int currentVirtualPosition = super.getCurrentVirtualPosition();
        return currentVirtualPosition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView to restore the displayed month after recreation.
        outState.putInt("extra_month", month);
        outState.putInt("extra_year", year);
    }

    @Override
    protected int getGridViewRes()
    {
        return R.layout.calendar_gridview;
    }

    @Override
    protected void refreshMonthTitleTextView()
    {
        super.refreshMonthTitleTextView();
    }

    @Override
    public void setCalendarDateTime(DateTime dateTime)
    {
        super.setCalendarDateTime(dateTime);
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year)
    {
        // Each month page gets the custom adapter, fed the current Caldroid data and extraData.
        return new CaldroidCustomAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }

    public int getCurrentMonth()
    {
        return month;
    }

    private void createFilterButtonArray()
    {
        mFilterButtons = new View[]{mDoseFilter, mSymptomsFilter, mTherapyFilter, mExerciseFilter, mMoodFilter };
    }

    @OnClick({R.id.filter_dose_holder, R.id.filter_symptoms_holder, R.id.filter_therapy_holder, R.id.filter_exercise_holder, R.id.filter_mood_holder })
    void onFilterClicked(View view)
    {
        // A click may come from the holder layout or from the checkbox itself; for a holder, its
        // first child must be the CheckBox, whose id identifies the filter.
        CheckBox checkBox = !(view instanceof CheckBox)? (CheckBox)((ViewGroup)view).getChildAt(0) : (CheckBox)view;
        CALENDAR_FILTER newFilter = inferFilterFromView(checkBox);
        // Restyling disables the chosen holder, so it cannot be clicked again until another filter
        // is chosen.
        restyleFilterButtons(inferViewFromFilter(newFilter));
        swapLegendLayout(newFilter);
        notifyListeners(newFilter);
        view.setSelected(true);
    }

    private void swapLegendLayout(CALENDAR_FILTER newFilter)
    {
        removeLegend();
        addLegendLayout(LayoutInflater.from(getActivity()), newFilter);
    }

    private void removeLegend()
    {
        LinearLayout parent = getCalendarContainer();
        // Treats the container's last child as the legend and never removes its only remaining
        // child.
        if(parent != null && parent.getChildCount() > 1) {
            parent.removeViewAt(parent.getChildCount() - 1);
        }
    }

    private CALENDAR_FILTER inferFilterFromView(View checkBox)
    {
        CALENDAR_FILTER filter;
        switch(checkBox.getId()) {
            case R.id.filter_exercise:
                filter = CALENDAR_FILTER.EXERCISE;
                break;
            case R.id.filter_symptoms:
                filter = CALENDAR_FILTER.SYMPTOMS;
                break;
            case R.id.filter_therapy:
                filter = CALENDAR_FILTER.THERAPY;
                break;
            case R.id.filter_mood:
                filter = CALENDAR_FILTER.MOOD;
                break;
            case R.id.filter_dose:
            // Any unrecognised id maps to DOSE, matching the dose legend chosen by
            // getLegendLayoutResId's default.
            default:
                filter = CALENDAR_FILTER.DOSE;
                break;
        }
        return filter;
    }

    private View inferViewFromFilter(CALENDAR_FILTER filter)
    {
        View view;
        switch(filter) {
            case EXERCISE:
                view = mExerciseFilter;
                break;
            case SYMPTOMS:
                view = mSymptomsFilter;
                break;
            case THERAPY:
                view = mTherapyFilter;
                break;
            case MOOD:
                view = mMoodFilter;
                break;
            case DOSE:
            default:
                view = mDoseFilter;
                break;
        }
        return view;
    }

    /**
     * Only a parent fragment implementing ICalendarFilterable is told of the change; otherwise the
     * click changes just the buttons and legend here.
     */
    private void notifyListeners(CALENDAR_FILTER newFilter)
    {
        // We assume Listener is Parent Fragment!
        if(getParentFragment() != null && getParentFragment() instanceof ICalendarFilterable) {
            ((ICalendarFilterable)getParentFragment()).setFilter(newFilter);
        }
    }

    /**
     * Asks the parent fragment for its filter and falls back to CALENDAR_FILTER.DEFAULT_FILTER
     * when there is no such parent, so a standalone fragment starts on the default filter's button
     * and legend.
     */
    private CALENDAR_FILTER getCurrentFilter()
    {
        // We assume Listener is Parent Fragment!
        return (getParentFragment() != null && getParentFragment() instanceof ICalendarFilterable)?
               ((ICalendarFilterable)getParentFragment()).getCurrentFilter() : CALENDAR_FILTER.DEFAULT_FILTER;
    }

    private void restyleFilterButtons(View selectedView)
    {
        for(View filterView : mFilterButtons) {
            // Exactly one holder ends up disabled and selected when selectedView is in the array;
            // every other holder is enabled and deselected.
            if( ! filterView.equals(selectedView)) {
                filterView.setEnabled(true);
                filterView.setSelected(false);
            }
            else {
                filterView.setEnabled(false);
                filterView.setSelected(true);
            }
        }
    }

    /**
     * EventBus calls these handlers on the main thread while this object is registered; detach
     * unregisters it.
     */
    public void onEventMainThread(HideLegendOrder hideLegendOrder)
    {
        removeLegend();
    }

    public void onEventMainThread(ShowLegendOrder showLegendOrder)
    {
        // Skips events that arrive after the fragment has left its activity, since inflating the
        // legend needs the activity's context.
        if(isAdded() && getActivity() != null) {
            addLegendLayout(LayoutInflater.from(getActivity()));
        }
    }

    static class HideLegendOrder {}
    static class ShowLegendOrder {}

    public void detach()
    {
        // Also clears the bound holders; after this, legend events no longer reach the fragment.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    public void setBackgroundResourceForDateTime(int drawable, DateTime dateTime)
    {
        // Resolves the drawable resource through the activity, so getActivity() must be non-null
        // when this is called.
        setBackgroundDrawableForDateTime(ContextCompat.getDrawable(getActivity(), drawable), dateTime);
    }
}
