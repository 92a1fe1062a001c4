/*
 * Wires the adherence greeting after the parent binder has assigned the top text and tip fields. A
 * tap on the top text calls onTopLineClicked through a debouncing listener. Unbinding only
 * delegates to the parent.
 */
package com.belbevan.ui.greet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class AdherenceGreetFragment$$ViewBinder<T extends AdherenceGreetFragment> extends GreetFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // This lookup is optional, so a layout without this view skips the listener instead of failing
    // the bind.
    view = finder.findOptionalView(source, R.id.greetings_top_text, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.onTopLineClicked();
          }
        });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
