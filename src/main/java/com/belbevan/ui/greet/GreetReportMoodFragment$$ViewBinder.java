/*
 * Binds the mood-report layout. It assigns the message text view and the container of mood
 * choices, then attaches a separate click listener to each of the five mood views. Every listener
 * calls onMoodClicked with the tapped view, so the target tells the moods apart by view id. Every
 * lookup is required, so a missing view fails the bind. unbind clears the two fields only.
 */
package com.belbevan.ui.greet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belbevan.R;

public class GreetReportMoodFragment$$ViewBinder<T extends GreetReportMoodFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.greetings_post_mood_message, "field 'mPostMoodMessage'");
    target.mPostMoodMessage = finder.castView(view, R.id.greetings_post_mood_message, "field 'mPostMoodMessage'");
    view = finder.findRequiredView(source, R.id.greetings_select_mood_container, "field 'mSelectMoodContainer'");
    // The container goes into a ViewGroup field, so this layout element must be a ViewGroup for
    // the cast to succeed.
    target.mSelectMoodContainer = finder.castView(view, R.id.greetings_select_mood_container, "field 'mSelectMoodContainer'");
    // The five mood listeners differ only in the id they look up; each passes the tapped view p0
    // straight on.
    view = finder.findRequiredView(source, R.id.mood_depressed, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_sad, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_content, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMoodClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mood_happy, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMoodClicked(p0);
        }
      });
    // onMoodClicked has no case for this id; it reaches GREAT through the default branch.
    view = finder.findRequiredView(source, R.id.mood_elated, "method 'onMoodClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMoodClicked(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    // The listeners stay attached to the mood views; only the two fields are released.
    target.mPostMoodMessage = null;
    target.mSelectMoodContainer = null;
  }
}
