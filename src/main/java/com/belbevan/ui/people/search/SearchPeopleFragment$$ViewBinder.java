/*
 * Connects SearchPeopleFragment's five view fields to the views of its layout by id. bind looks up
 * each view as required and casts it to the field's type for the search field and the progress
 * bar. unbind sets the same five fields back to null so the fragment holds no views after
 * teardown.
 */
package com.belbevan.ui.people.search;

import android.view.View;

import butterknife.ButterKnife;

import com.belbevan.R;

public class SearchPeopleFragment$$ViewBinder<T extends com.belbevan.ui.people.search.SearchPeopleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error raised when the id cannot be found in the
    // source view.
    view = finder.findRequiredView(source, R.id.people_search_autocomple, "field 'mSearchAutocomplete'");
    target.mSearchAutocomplete = finder.castView(view, R.id.people_search_autocomple, "field 'mSearchAutocomplete'");
    view = finder.findRequiredView(source, R.id.search_no_connectivity_layout, "field 'mNoConnectivityLayout'");
    target.mNoConnectivityLayout = view;
    view = finder.findRequiredView(source, R.id.people_search_progress, "field 'mSearchInProgressView'");
    target.mSearchInProgressView = finder.castView(view, R.id.people_search_progress, "field 'mSearchInProgressView'");
    view = finder.findRequiredView(source, R.id.people_search_empty_layout, "field 'mEmptySearch'");
    target.mEmptySearch = view;
    view = finder.findRequiredView(source, R.id.people_search_invite_layout, "field 'mInviteLayout'");
    target.mInviteLayout = view;
  }

  @Override public void unbind(T target) {
    target.mSearchAutocomplete = null;
    target.mNoConnectivityLayout = null;
    target.mSearchInProgressView = null;
    target.mEmptySearch = null;
    target.mInviteLayout = null;
  }
}
