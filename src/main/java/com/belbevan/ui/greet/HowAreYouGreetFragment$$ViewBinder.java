/*
 * Extends the base greeting binding. After the parent assigns the top text and tip fields and the
 * tip listener, a tap on the top text calls onSelectMood if that view exists. Unbinding only
 * delegates to the parent.
 */
package com.belbevan.ui.greet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class HowAreYouGreetFragment$$ViewBinder<T extends HowAreYouGreetFragment> extends GreetFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.greetings_top_text, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.onSelectMood();
          }
        });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
