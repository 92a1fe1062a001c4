/*
 * Connects MessageListFragment's four view fields to the views found in the source by id, and
 * sends list item clicks and empty-layout clicks back to the fragment. unbind later clears those
 * same four fields.
 */
package com.belbevan.ui.people.message;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class MessageListFragment$$ViewBinder<T extends MessageListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single lookup supplies both the field and the click listener, which is why the description
    // names both the field and the method.
    view = finder.findRequiredView(source, R.id.message_list, "field 'mMessageListView' and method 'onConversationClicked'");
    target.mMessageListView = finder.castView(view, R.id.message_list, "field 'mMessageListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position (p2) is passed on; the fragment uses it as an index into its own
          // message list.
          target.onConversationClicked(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.message_empty_layout, "field 'mEmptyLayout' and method 'onEmptyClicked'");
    target.mEmptyLayout = finder.castView(view, R.id.message_empty_layout, "field 'mEmptyLayout'");
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been handled, so one double tap cannot call onEmptyClicked twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onEmptyClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.message_empty_bottom_text, "field 'mEmptyBottomText'");
    target.mEmptyBottomText = finder.castView(view, R.id.message_empty_bottom_text, "field 'mEmptyBottomText'");
    view = finder.findRequiredView(source, R.id.message_empty_text, "field 'mEmptyBigText'");
    target.mEmptyBigText = finder.castView(view, R.id.message_empty_text, "field 'mEmptyBigText'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the listeners attached in bind stay on the views
    // themselves.
    target.mMessageListView = null;
    target.mEmptyLayout = null;
    target.mEmptyBottomText = null;
    target.mEmptyBigText = null;
  }
}
