/*
 * Shows a stats page with a body figure shaded by the highest pain logged for each body area over
 * the last seven days. On each resume a loader runs a grouped SQL query. The map it returns is
 * kept in mPainLogMap and handed to whichever body fragment is present in stats_body_holder.
 * EventBus events swap that holder's child: a ZoomableBodyPart event shows a zoomed area, and a
 * BodyPart event opens that part's line chart, both on the back stack. A back event pops the
 * zoomed view, or passes the back press on to the section activity.
 */
package com.belbevan.ui.stats;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbevan.R;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.body.BaseBodyFragment;
import com.belbevan.ui.body.FullBodyFragment;
import com.belbevan.ui.body.PainLogsLoader;
import com.belbevan.ui.body.ZoomableBodyPart;
import com.belbevan.ui.body.ZoomableBodyPartFragment;
import com.belbevan.ui.common.SectionActivity;
import com.belbevan.ui.stats.common.fragments.BaseTitledStatsFragment;
import com.belbevan.ui.stats.linechartfragments.BodyPartChartFragment;
import com.belbevan.utils.OADateUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class BodyChartFragment extends BaseTitledStatsFragment implements LoaderManager.LoaderCallbacks<HashMap<String, OALog>> {

	private static final String TAG = BodyChartFragment.class.getSimpleName();

	/**
	 * Tags used to find the child fragments that are shown one at a time in stats_body_holder.
	 */
	private static final String BODY_STATS_FRAGMENT_TAG = "body_stats_fragment_tag";
	private static final String BODY_STATS_ZOOMABLE_FRAGMENT_TAG = "body_stats_zoomable_fragment_tag";
	private static final String BODY_STATS_LOCATION_FRAGMENT_TAG = "body_stats_location_fragment_tag";
	/**
	 * Used as ONE_WEEK - 1 days back from the start of today, so the window covers today and the
	 * six days before it.
	 */
	private static final int ONE_WEEK = 7;

	/**
	 * Latest loader result, null until the first load finishes; zoomed fragments created later get
	 * it at once.
	 */
	private HashMap<String, OALog> mPainLogMap;

	public static Fragment newInstance() {
		return new BodyChartFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.fragment_stats_body);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After a restore the child fragment manager brings back its children, so the full body is
		// added only when neither the full-body nor the zoomed fragment exists. This avoids
		// stacking a duplicate.
		if(fragmentsDontExist()) {
			addFragments();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The loader restarts on every resume, so logs added elsewhere show when the page comes
		// back.
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected boolean eventForcesUpdate(String event) {
		// Only the event string "logs_updated" returns true.
		return event.equals("logs_updated");
	}

	public void onEventMainThread(RemoveZoomableBodyPartAfterBack backPressed) {
		// While the zoomed view is shown, back pops it. Otherwise ProcessSectionBack is posted so
		// the section activity handles the press.
		if(findZoomableBodyPartFragment() != null) {
			getChildFragmentManager().popBackStack();
		} else {
			EventBus.getDefault().post(new SectionActivity.ProcessSectionBack());
		}
	}

	@Override
	protected int getTitleBackground() {
		return R.color.stats_body_title_bg;
	}

	@Override
	protected int getChartBackgroundColor() {
		return R.color.stats_body_background;
	}

	@Override
	protected int[] getViewIdsToColorize() {
		return new int[] {R.id.stats_body_holder};
	}

	private boolean fragmentsDontExist() {
		return getChildFragmentManager().findFragmentByTag(BODY_STATS_FRAGMENT_TAG) == null && findZoomableBodyPartFragment() == null;
	}

	@Override
	protected CharSequence getTitle() {
		SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.stats_title_body));
		ssb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ssb.length(),0);
		return ssb;
	}

	@Override
	protected void loadData() {
		// restartLoader with id 22 drops any earlier loader for that id and calls onCreateLoader
		// again, so the start date is worked out anew on each load.
		getLoaderManager().restartLoader(22, null, this);
	}

	private void addFragments() {
		getChildFragmentManager().beginTransaction().add(R.id.stats_body_holder, FullBodyFragment.newInstance(true), BODY_STATS_FRAGMENT_TAG).commit();
	}

	@Override
	public Loader<HashMap<String, OALog>> onCreateLoader(int id, Bundle args) {
		// Example: at 15:00 UTC on a Wednesday, minusDays(6) gives the previous Thursday, and
		// withTimeAtStartOfDay moves it to 00:00 that Thursday; that moment in millis is the
		// start.
		long daysAgoInMillis = OADateUtils.currentTimeUTC().minusDays(ONE_WEEK - 1).withTimeAtStartOfDay().getMillis();
		return new BodyChartFragment.MaxPainLogsLoader(getActivity(), daysAgoInMillis);
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, OALog>> loader, HashMap<String, OALog> painLogMap) {
		mPainLogMap = painLogMap;
		// Either body fragment may be absent, so refreshBody tries both and refreshBodyFragment
		// skips nulls.
		refreshBody();
	}

	@Override
	public void onLoaderReset(Loader<HashMap<String, OALog>> loader) {

	}

	private void refreshBody() {
		refreshBodyFragment(findFulBodyFragment());
		refreshBodyFragment(findZoomableBodyPartFragment());
	}

	private void refreshBodyFragment(BaseBodyFragment baseBodyFragment) {
		if(baseBodyFragment != null) {
			baseBodyFragment.setPainLogs(mPainLogMap);
		}
	}

	private ZoomableBodyPartFragment findZoomableBodyPartFragment() {
		return (ZoomableBodyPartFragment) getChildFragmentManager().findFragmentByTag(BODY_STATS_ZOOMABLE_FRAGMENT_TAG);
	}

	private FullBodyFragment findFulBodyFragment() {
		return (FullBodyFragment) getChildFragmentManager().findFragmentByTag(BODY_STATS_FRAGMENT_TAG);
	}

	public void onEventMainThread(ZoomableBodyPart zoomableBodyPart) {
		// Events can arrive after the fragment is detached; the child fragment manager is used
		// only while the fragment is added.
		if(isAdded()) {
			ZoomableBodyPartFragment fragmentToShow = ZoomableBodyPartFragment.newInstance(zoomableBodyPart.zoomableBodyPart, true);
			fragmentToShow.setPainLogs(mPainLogMap);
			// replace plus addToBackStack lets back restore the previous holder content.
			getChildFragmentManager().beginTransaction().replace(R.id.stats_body_holder, fragmentToShow, BODY_STATS_ZOOMABLE_FRAGMENT_TAG).addToBackStack(null).commit();
		}
	}

	public void onEventMainThread(BodyPart bodyPartClicked) {
		BodyPartChartFragment fragment = BodyPartChartFragment.newInstance(bodyPartClicked);
		getChildFragmentManager().beginTransaction().replace(R.id.stats_body_holder, fragment, BODY_STATS_LOCATION_FRAGMENT_TAG).addToBackStack(null).commit();
	}

	/**
	 * Carries no data; posting it asks this fragment to handle a back press.
	 */
	static class RemoveZoomableBodyPartAfterBack {}


	/**
	 * Loads one pain log per body area: the one with the highest amount in the window.
	 */
	static class MaxPainLogsLoader extends PainLogsLoader {


		public MaxPainLogsLoader(final Context context, Long dtStart) {
			super(context, dtStart);
		}

		@Override
		protected Cursor getIdsToLoadCursor() {
			// Bound in order to the query's four ? marks: happenedAt between start and end
			// thresholds, isDeletedLocally equal to 0, and type equal to the PAIN_LOG name.
			String[] parameters = new String[] {
					String.valueOf(startDateThreshold.getMillis()),
					String.valueOf(endDateThreshold.getMillis()),
					String.valueOf(0),
					ILoggableItem.LOGGABLE_TYPE.PAIN_LOG.toString()
			};
			String query = constructQuery();
			return OAGreenDao.getDaoSession(getContext()).getDatabase().rawQuery(query, parameters);
		}

		private String constructQuery() {
			// The %s marks take column and table names, and the ? marks stay for bound values.
			// Rows with a null or empty body are skipped, and grouping by body gives one row per
			// area. In SQLite, the bare id next to max() comes from the row that holds the
			// maximum.
			String query = "select %s,max(%s) from %s where %s between ? and ? and %s=? and %s=? and %s is not null and %s!= '' group by %s;";

			// Order must match the %s marks: id, amount, table, happenedAt, isDeletedLocally,
			// type, then body three times.
			Object[] parameters = new String[] {
					OALogDao.Properties.Id.columnName,
					OALogDao.Properties.Amount.columnName,
					"OALOG",
					OALogDao.Properties.HappenedAt.columnName,
					OALogDao.Properties.IsDeletedLocally.columnName,
					OALogDao.Properties.Type.columnName,
					OALogDao.Properties.Body.columnName,
					OALogDao.Properties.Body.columnName,
					OALogDao.Properties.Body.columnName
			};
			return String.format(query, parameters);
		}

	}

}
