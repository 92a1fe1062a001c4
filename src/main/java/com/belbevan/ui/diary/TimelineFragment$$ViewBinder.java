/*
 * Binds the timeline layout's list, empty-state layout, empty text and progress bar to
 * TimelineFragment fields, and routes list item clicks to the fragment. bind() looks up each view
 * by id as a required view and casts it to the field's type. unbind() clears the same four fields
 * so the fragment stops holding views after they are destroyed.
 */
package com.belbevan.ui.diary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belbevan.R;

public class TimelineFragment$$ViewBinder<T extends TimelineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The diary list is looked up once and then used for both the field and the click listener.
    view = finder.findRequiredView(source, R.id.diary_list, "field 'mDiaryListview' and method 'onItemClick'");
    target.mDiaryListview = finder.castView(view, R.id.diary_list, "field 'mDiaryListview'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3) {
          // Only the raw position is forwarded, and it includes any header rows, so the fragment
          // must allow for the header itself.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.diary_empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.diary_empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.diary_empty_text, "field 'mEmptyText'");
    target.mEmptyText = finder.castView(view, R.id.diary_empty_text, "field 'mEmptyText'");
    view = finder.findRequiredView(source, R.id.diary_loading, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.diary_loading, "field 'mProgressBar'");
  }

  /**
   * Exactly the four fields set in bind are cleared; the click listener stays on the list view
   * itself.
   */
  @Override public void unbind(T target) {
    target.mDiaryListview = null;
    target.mEmptyLayout = null;
    target.mEmptyText = null;
    target.mProgressBar = null;
  }
}
