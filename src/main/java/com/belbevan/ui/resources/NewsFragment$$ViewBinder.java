/*
 * Wires NewsFragment's views from a layout source. Each of the three views is looked up as
 * required, cast to its field type and stored. The list also gets an item-click listener that
 * calls onArticleClicked with the tapped position. unbind clears the same three fields, so the
 * fragment keeps no views after it is unbound.
 */
package com.belbevan.ui.resources;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.belbevan.R;

public class NewsFragment$$ViewBinder<T extends NewsFragment> implements
		ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.news_list,
				"field 'mNewsListView' and method 'onArticleClicked'");
		// One lookup serves both the field and, below, the AdapterView that receives the click
		// listener.
		target.mNewsListView = finder.castView(view, R.id.news_list,
				"field 'mNewsListView'");
		((AdapterView<?>) view)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> p1, View p2, int p3,
							long p4) {
						// Only the position is passed on; the row view and the id are dropped.
						target.onArticleClicked(p3);
					}
				});
		view = finder.findRequiredView(source, R.id.news_empty_layout,
				"field 'mEmptyLayout'");
		target.mEmptyLayout = finder.castView(view, R.id.news_empty_layout,
				"field 'mEmptyLayout'");
		view = finder.findRequiredView(source, R.id.news_loading,
				"field 'mProgressBar'");
		target.mProgressBar = finder.castView(view, R.id.news_loading,
				"field 'mProgressBar'");
	}

	@Override
	public void unbind(T target) {
		target.mNewsListView = null;
		target.mEmptyLayout = null;
		target.mProgressBar = null;
	}
}
