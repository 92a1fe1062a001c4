/*
 * Builds a navigation drawer with an avatar header and six section entries. On creation it sizes
 * itself from the screen metrics, adds an avatar fragment for the current account, and checks the
 * entry that matches the host activity. A section click stores the activity class to open in
 * mClassToStart. If the host implements IDrawerContainer, the container is asked to close the
 * drawer, and onEventMainThread starts the pending section when a DrawerClosed event arrives.
 * Otherwise the section starts at once, with settings opened for a result and SectionActivity
 * hosts finished.
 */
package com.belbevan.ui.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.model.greendao.Account;
import com.belbevan.ui.DiaryActivity;
import com.belbevan.ui.HealthPlanActivity;
import com.belbevan.ui.PeopleActivity;
import com.belbevan.ui.ResourcesActivity;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.common.fragments.base.BaseFragment;
import com.belbevan.ui.help.HelpActivity;
import com.belbevan.ui.people.profile.DrawerAvatarFragment;
import com.belbevan.ui.settings.SettingsActivity;
import com.belbevan.utils.AccountUtils;

public class DrawerFragment extends BaseFragment {

	public static DrawerFragment newInstance() {
		return new DrawerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateView(inflater, container, R.layout.fragment_drawer);
		// inferDrawerDimensions reads mAvatarHolder, so the layout's views must already be bound
		// to fields at this point.
		inferDrawerDimensions(view);
		return view;
	}

	/**
	 * Set drawer width to the screen width minus the action bar size, capped at
	 * drawer_max_width, and the avatar holder height to a 16:9 ratio
	 */
	protected void inferDrawerDimensions(View view) {
		// Worked example: a 1080 px wide screen with a 168 px action bar gives 912 px; if
		// drawer_max_width is 840 px the drawer is 840 px wide, and the avatar holder is 840 ×
		// 0.5625 = 472.5, truncated to 472 px.
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int possibleMinDrawerWidth = width
				- DrawerUtils.getThemeAttributeDimensionSize(getActivity(), android.R.attr.actionBarSize);
		int maxDrawerWidth = this.getResources().getDimensionPixelSize(R.dimen.drawer_max_width);
		view.getLayoutParams().width = Math.min(possibleMinDrawerWidth, maxDrawerWidth);

		// Set avatar holder height according to the drawer width
		mAvatarHolder.getLayoutParams().height = (int)(view.getLayoutParams().width * 0.5625);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The avatar fragment is added only on first creation, because after recreation the
		// fragment manager restores the one it already holds.
		if (savedInstanceState == null) {
			addAvatarFragment();
		}

		// Runs on every creation, because the checked entry is derived from the host activity and
		// not from saved state.
		highlightCurrentSection();
	}

	/**
	 * Header container: its height follows the drawer width, and it hosts the avatar fragment.
	 */
	@Bind(R.id.drawer_avatar_holder) FrameLayout mAvatarHolder;

	private void addAvatarFragment() {
		Account account = AccountUtils.getAccount(getActivity());

		// With no account, nothing is added and the header stays empty.
		if (account != null) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.drawer_avatar_holder, DrawerAvatarFragment.newInstance(account), "avatar_drawer_tag")
					.commit();
		}
	}

	/** When opened drawer in a activity, highlight its corresponding item in drawer */
	private void highlightCurrentSection() {
		// -1 means no match, so settings, help and any other host activity leave every entry
		// unchecked.
		int viewIdToHighlight = -1;
		Activity activity = getActivity();
		if (activity != null) {
			if (activity instanceof HealthPlanActivity) {
				viewIdToHighlight = R.id.section_healthplan;
			} else if (activity instanceof DiaryActivity) {
				viewIdToHighlight = R.id.section_progress;
			} else if (activity instanceof PeopleActivity) {
				viewIdToHighlight = R.id.section_people;
			} else if (activity instanceof ResourcesActivity) {
				viewIdToHighlight = R.id.section_resources;
			}
		}

		if (viewIdToHighlight != -1) {
			highlightSectionView(viewIdToHighlight);
		}
	}

	private void highlightSectionView(int viewIdToHighlight) {
		if (getView() != null) {
			// The cast assumes that each section id in fragment_drawer is a CheckedTextView.
			CheckedTextView viewToHighlight = (CheckedTextView)getView().findViewById(viewIdToHighlight);
			if (viewToHighlight != null) {
				viewToHighlight.setChecked(true);
			}
		}
	}

	/**
	 * Class picked by the last section click, or null when there is nothing to start. It must
	 * survive from the click until the DrawerClosed event and is cleared once startNewSection
	 * runs.
	 */
	private Class mClassToStart;

	@OnClick({ R.id.section_progress, R.id.section_healthplan, R.id.section_people, R.id.section_resources,
			R.id.section_settings, R.id.section_help })
	void onSectionClicked(View view) {
		// Tapping the entry of the activity already shown leaves mClassToStart as it was, so the
		// click only closes the drawer or starts nothing.
		switch (view.getId()) {
		case R.id.section_progress:
			if (!(getActivity() instanceof DiaryActivity)) {
				mClassToStart = DiaryActivity.class;
			}
			break;
		case R.id.section_healthplan:
			if (!(getActivity() instanceof HealthPlanActivity)) {
				mClassToStart = HealthPlanActivity.class;
			}
			break;
		case R.id.section_people:
			if (!(getActivity() instanceof PeopleActivity)) {
				mClassToStart = PeopleActivity.class;
			}
			break;
		case R.id.section_resources:
			if (!(getActivity() instanceof ResourcesActivity)) {
				mClassToStart = ResourcesActivity.class;
			}
			break;
		case R.id.section_help:
			if (!(getActivity() instanceof HelpActivity)) {
				mClassToStart = HelpActivity.class;
			}
			break;
		case R.id.section_settings:
			if (!(getActivity() instanceof SettingsActivity)) {
				mClassToStart = SettingsActivity.class;
			}
			break;
		default:
			Toast.makeText(getActivity().getApplicationContext(), "Not implemented yet", Toast.LENGTH_SHORT).show();
			break;
		}

		// Without an IDrawerContainer host there is no drawer to wait for, so the section starts
		// immediately.
		if (getActivity() == null || !(getActivity() instanceof IDrawerContainer)) {
			startNewSection();
		} else {
			startNewSectionSmoothly();
		}
	}

	private void startNewSectionSmoothly() {
		// Only a SectionActivity target asks the container to close before switching; null or any
		// other class just closes the drawer.
		if (mClassToStart != null && SectionActivity.class.isAssignableFrom(mClassToStart)) {
			((IDrawerContainer)getActivity()).closeDrawerBeforeSwitchingSection();
		} else {
			((IDrawerContainer)getActivity()).closeDrawer();
		}
	}

	/**
	 * Implemented by hosts that own the drawer. closeDrawerBeforeSwitchingSection is used when the
	 * host will be finished after the new section starts.
	 */
	public interface IDrawerContainer {
		void closeDrawerBeforeSwitchingSection();

		void closeDrawer();
	}

	/**
	 * Called on the main thread when the drawer has finished closing, so the section chosen
	 * earlier is launched now.
	 */
	public void onEventMainThread(SectionActivity.DrawerClosed drawerClosed) {
		startNewSection();
	}

	void startNewSection() {
		startNewSection(mClassToStart, getActivity());
		// Cleared so that a later DrawerClosed event does not start the same section again.
		mClassToStart = null;
	}

	public static void startNewSection(Class classToStart, Activity context) {
		if (classToStart != null) {
			startNewSection(classToStart, context, createNewSectionIntent(classToStart, context));
		}
	}

	public static void startNewSection(Class classToStart, Activity context, Intent intent) {
		if (classToStart != null) {
			// Settings is started for a result with request code 23, while every other target is
			// started plainly.
			if (SettingsActivity.class.isAssignableFrom(classToStart)) {
				context.startActivityForResult(intent, 23);
			} else {
				context.startActivity(intent);
			}
			// A SectionActivity target replaces the host, so the host is finished right after the
			// start call.
			if (SectionActivity.class.isAssignableFrom(classToStart)) {
				context.finish();
			}
		}
	}

	/** Intent for a section that clears the current task before starting it */
	public static Intent createNewSectionIntent(Class classToStart, Context context) {
		Intent intent = new Intent(context, classToStart);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}
}
