/*
 * Shows RSS news items in a list, newest first, with a progress bar while loading and an empty
 * layout when there is no network or no items. When its view is created it checks connectivity,
 * then fills the list from a saved state bundle or by restarting a loader whose result arrives in
 * onLoadFinished. Every path ends in onArticlesLoaded or the empty layout. onArticlesLoaded
 * refills and sorts the one article list that the adapter reads directly. Tapping a row or its
 * summary opens the article's link.
 */
package com.belbevan.ui.resources;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnItemClick;

import com.belbevan.R;
import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.ui.common.fragments.base.BaseSectionFragment;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.TextViewUtils;
import com.belbevan.utils.Utils;
import com.squareup.picasso.Picasso;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.mcsoxford.rss.BelbevanRSSLoader;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;
import org.mivonex.scheduler.model.Injectator;

public class NewsFragment extends BaseSectionFragment implements
		LoaderManager.LoaderCallbacks<RSSFeed> {

	@Inject
	Connectivity mConnectivity;

	@Bind(R.id.news_list)
	ListView mNewsListView;

	@Bind(R.id.news_empty_layout)
	LinearLayout mEmptyLayout;

	@Bind(R.id.news_loading)
	ProgressBar mProgressBar;

	private List<RSSItem> mArticleList = new ArrayList<>();
	private RSSItemAdapter mAdapter;
	/**
	 * Orders items by publication time, newest first: an item at time 200 sorts before one at 100,
	 * and equal times return 0. Every item must have a non-null publication date.
	 */
	private static final Comparator<RSSItem> ARTICLES_COMPARATOR = new Comparator<RSSItem>() {
		@Override
		public int compare(RSSItem lhs, RSSItem rhs) {
			return lhs.getPubDate().getTime() > rhs.getPubDate().getTime() ? -1
					: (lhs.getPubDate().getTime() < rhs.getPubDate().getTime() ? 1
							: 0);
		}
	};

	public static NewsFragment newInstance() {
		final NewsFragment fragment = new NewsFragment();
		return fragment;
	}

	protected boolean isNetworkAvailable() {

		// Injection may not have happened yet, so the field is filled on demand by the
		// application, which must implement Injectator.
		if (mConnectivity == null) {
			((Injectator) getActivity().getApplication()).inject(this);
		}
		return mConnectivity.isNetworkAvailable(getActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.fragment_news);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (isNetworkAvailable()) {
			// A null bundle means a fresh start, so articles are fetched; otherwise the saved
			// array is tried first.
			if (savedInstanceState == null) {
				loadArticlesFromNetwork();
			} else {
				loadArticlesFromBundle(savedInstanceState);
			}
		} else {
			showUnableToConnectLayout();
		}
	}

	private void loadArticlesFromBundle(final Bundle savedInstanceState) {
		final Parcelable[] articles = savedInstanceState
				.getParcelableArray("extra_articles");
		// A missing or empty saved array falls back to a network load instead of an empty list.
		if (articles == null || articles.length == 0) {
			loadArticlesFromNetwork();
		} else {
			onArticlesLoaded(Arrays.asList(articles));
		}
	}

	protected void loadArticlesFromNetwork() {
		// restartLoader with id 1 drops any earlier loader with that id and starts a new one, so
		// each call fetches fresh data.
		getLoaderManager().restartLoader(1, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void hideSideLayouts() {
		mEmptyLayout.setVisibility(View.GONE);
		hideLoadingLayout();
	}

	@Override
	protected boolean showFAB() {
		return false;
	}

	private void showUnableToConnectLayout() {
		hideLoadingLayout();
		mEmptyLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoadingLayout() {
		mProgressBar.setVisibility(View.GONE);
	}

	@OnItemClick(R.id.news_list)
	void onArticleClicked(int position) {
		logAnalyticsEvent("News clicked", "Link");
		// position indexes mArticleList, which is in the same order as the adapter rows. Items
		// with no link are still logged but open nothing.
		if (mArticleList.get(position).getLink() != null) {
			Utils.openUrl(getActivity(), mArticleList.get(position).getLink()
					.toString());
		}
	}

	private void onArticlesLoaded(final List<RSSItem> list) {
		mArticleList.clear();
		// The adapter is created once and holds a reference to mArticleList, so later refills
		// appear through notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new RSSItemAdapter(getActivity(), mArticleList);
			mNewsListView.setAdapter(mAdapter);
		}
		if (list == null || list.isEmpty()) {
			showUnableToConnectLayout();
		} else {
			hideSideLayouts();
			mArticleList.addAll(list);
			// Sorting after the add keeps the list, the adapter rows and click positions in the
			// same newest-first order.
			Collections.sort(mArticleList, ARTICLES_COMPARATOR);
		}
		// Runs in both branches, so a list emptied above is redrawn as well.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected SectionViewedPreferences.SECTION getSection() {
		return SectionViewedPreferences.SECTION.NEWS;
	}

	@Override
	protected String getSectionName() {
		return "News";
	}

	/**
	 * Counts and items come from the list passed in, not from ArrayAdapter's own storage, so super
	 * gets no items.
	 */
	static class RSSItemAdapter extends ArrayAdapter<RSSItem> {

		private final List<RSSItem> mArticles;

		public RSSItemAdapter(Context context, List<RSSItem> items) {
			super(context, 0);
			mArticles = items;
		}

		@Override
		public int getCount() {
			return mArticles.size();
		}

		@Override
		public RSSItem getItem(int position) {
			return mArticles.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ArticleHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_article, parent, false);
				holder = new ArticleHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.article_title);
				holder.summary = (TextView) convertView
						.findViewById(R.id.article_content);
				holder.image = (ImageView) convertView
						.findViewById(R.id.article_image);
				// Summary taps go to the list's item-click listener with the row position, so they
				// open the article like a row tap; the id passed is 0.
				holder.summary.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						if (parent != null
								&& ((ListView) parent).getOnItemClickListener() != null) {
							((ListView) parent).getOnItemClickListener()
									.onItemClick((ListView) parent, v,
											position, 0);
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ArticleHolder) convertView.getTag();
			}

			final RSSItem article = mArticles.get(position);
			holder.title.setText(article.getTitle());
			TextViewUtils.setTextViewHTML(holder.summary, article.getContent());
			// The tag is reset on every bind because recycled rows change position; the click
			// listener above reads it back.
			holder.summary.setTag(position);
			styleThumbnail(holder, article);

			return convertView;
		}

		public void styleThumbnail(final ArticleHolder holder,
				final RSSItem article) {
			// Hiding the image keeps a recycled row from showing another article's picture.
			if (article.getThumbnails().isEmpty()) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				// Loads the first thumbnail's URL, shrinks it to the article image size only if it
				// is larger, and center-crops it. Half-black shows while loading and on error.
				Picasso.with(getContext())
						.load(article.getThumbnails().get(0) == null ? null
								: article.getThumbnails().get(0).getUrl())
						.placeholder(R.color.half_black)
						.error(R.color.half_black)
						.resizeDimen(R.dimen.article_image_width,
								R.dimen.article_image_height).onlyScaleDown()
						.centerCrop().into(holder.image);
			}
		}

		static class ArticleHolder {
			TextView title;
			TextView summary;
			ImageView image;
		}
	}

	@Override
	public Loader<RSSFeed> onCreateLoader(int id, Bundle args) {
		return new BelbevanRSSLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<RSSFeed> loader, RSSFeed data) {
		// A null feed shows the empty layout. A feed with no items reaches the same layout through
		// onArticlesLoaded.
		if (data != null) {
			onArticlesLoaded(data.getItems());
		} else {
			showUnableToConnectLayout();
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSFeed> loader) {

	}
}
