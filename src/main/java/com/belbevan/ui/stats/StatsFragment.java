/*
 * Hosts the stats section as a vertical pager of nine chart pages, each built fresh by
 * getTabFragment when the pager asks for it. The fragment registers on EventBus as a sticky
 * subscriber. A StatsScrollOrder posted before this screen exists is therefore still delivered; it
 * scrolls the pager to the requested page and is then removed.
 */
package com.belbevan.ui.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.belbevan.R;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.ui.stats.combinedfragments.AdherencePainChartFragment;
import com.belbevan.ui.stats.combinedfragments.ExercisePainChartFragment;
import com.belbevan.ui.stats.combinedfragments.PressurePainChartFragment;
import com.belbevan.ui.stats.combinedfragments.TherapyPainChartFragment;
import com.belbevan.ui.stats.linechartfragments.BloodChartFragment;
import com.belbevan.ui.stats.linechartfragments.MoodPainChartFragment;
import com.belbevan.ui.stats.linechartfragments.WeightPainChartFragment;
import com.belbevan.ui.stats.piefragments.PieChartFragmentsContainer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class StatsFragment extends BaseSectionFragment {

	private static final String TAG = StatsFragment.class.getSimpleName();


	/**
	 * Sticky event naming the pager page, 0 to 8, to scroll to.
	 */
	public static class StatsScrollOrder {
		public int chartIndex;
		public StatsScrollOrder(int chartIndex) {
			this.chartIndex = chartIndex;
		}
	}

	public static StatsFragment newInstance() {
		return new StatsFragment();
	}

	@Bind(R.id.stats_viewpager)
	VerticalViewPager mViewPager;
	/**
	 * Built in onViewCreated on the child fragment manager, so the chart pages are nested in this
	 * fragment.
	 */
	SectionsPagerAdapter mStatsPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.fragment_stats);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStatsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.general_padding));
		mViewPager.setAdapter(mStatsPagerAdapter);
	}

	@Override
	protected void registerEventBus() {
		// registerSticky at once delivers the last sticky StatsScrollOrder, if one exists. The
		// isRegistered check avoids registering twice, and an EventBusException is only printed.
		try {
			if(!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().registerSticky(this);
			}
		} catch (EventBusException ebe) {
			ebe.printStackTrace();
		}
	}

	/**
	 * Must stay in step with the positions in getTabFragment.
	 */
	protected int getNumberOfTabs() {
		return 9;
	}

	protected Fragment getTabFragment(int position) {
		Fragment fragment;
		// Position 6, and any position not listed, falls to the default and gets
		// BloodChartFragment.
		switch(position) {
			case 0:
				fragment = PieChartFragmentsContainer.newInstance();
				break;
			case 1:
				fragment = BodyChartFragment.newInstance();
				break;
			case 2:
				fragment = AdherencePainChartFragment.newInstance();
				break;
			case 3:
				fragment = TherapyPainChartFragment.newInstance();
				break;
			case 4:
				fragment = ExercisePainChartFragment.newInstance();
				break;
			case 5:
				fragment = WeightPainChartFragment.newInstance();
				break;
			case 7:
				fragment = MoodPainChartFragment.newInstance();
				break;
			case 8:
				fragment = PressurePainChartFragment.newInstance();
				break;
			default:
				fragment = BloodChartFragment.newInstance();
				break;
		}
		return fragment;
	}

	/**
	 * FragmentStatePagerAdapter destroys page fragments that leave the offscreen range and saves
	 * their state, so getItem may be asked again for the same position.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getTabFragment(position);
		}

		@Override
		public int getCount() {
			return getNumberOfTabs();
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes 0.9 of the pager, so part of the next chart shows.
			return 0.9f;
		}
	}

	public void onEventMainThread(StatsScrollOrder scrollOrder) {
		mViewPager.setCurrentItem(scrollOrder.chartIndex);
		// The sticky event is removed after use so it is not delivered again the next time this
		// fragment registers.
		EventBus.getDefault().removeStickyEvent(scrollOrder);
	}

	@Override
	protected boolean showFAB() {
		return false;
	}

	@Override
	protected String getSectionName() {
		return "Stats";
	}

}
