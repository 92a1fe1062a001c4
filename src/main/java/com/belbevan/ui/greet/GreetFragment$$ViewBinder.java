/*
 * Assigns mTopText and mTip from the greeting layout and sends taps on the tip to onTipClicked;
 * subclass binders call this bind first and then add their own listeners. Both views are required,
 * so a layout missing either one fails at bind time. unbind nulls both fields and leaves the
 * listener on the tip view.
 */
package com.belbevan.ui.greet;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class GreetFragment$$ViewBinder<T extends GreetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.greetings_top_text, "field 'mTopText'");
    target.mTopText = finder.castView(view, R.id.greetings_top_text, "field 'mTopText'");
    view = finder.findRequiredView(source, R.id.greetings_tip, "field 'mTip' and method 'onTipClicked'");
    target.mTip = finder.castView(view, R.id.greetings_tip, "field 'mTip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTipClicked();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTopText = null;
    target.mTip = null;
  }
}
